/*
 * Enumerates server environments, each bundling a base URL for the main host, the IM host and the
 * file host. Every URL ends in a slash, and custom holds the same three values as test.
 */
package com.zalmevel.teams.schedule.constants;

public enum ScheduleServer {

    formal("https://www.alpha.example/", "https://im.alpha.example/", "https://pubfile.alpha.example/"),
    beta("https://www.bravo.example/", "https://im.bravo.example/", "https://pubfile.charlie.example/"),
    release("https://www.delta.example/", "https://im.delta.example:434/", "https://pubfile.delta.example/"),
    test("https://www.echo.example/", "https://im.echo.example:433/", "https://pubfile.echo.example/"),
    custom("https://www.echo.example/", "https://im.echo.example:433/", "https://pubfile.echo.example/"),
    ;

    public final String host;
    public final String imHost;
    public final String fileHost;

    /**
     * The fields are public and final, so each environment's URLs are fixed once the constant is
     * built.
     */
    ScheduleServer(String host, String imHost, String fileHost) {
        this.host = host;
        this.imHost = imHost;
        this.fileHost = fileHost;
    }

}
