/*
 * Holds string keys and values shared by the cooperation code: an intent extra key, message-type
 * markers, and ticket and user-ID strings grouped by TEST, FORMAL and BETA suffixes.
 */
package com.zalmevel.teams.app.cooperation.eteams.utils;

public class CooperateConstants {

    // bundle key
    public static final String EXTRA_ETEAMS_PARAM = "EXTRA_ETEAMS_PARAM";

    /**
     * CooperateUtility compares these with the message type parsed from a schedule's conversation
     * JSON to choose text or image handling; the fields are not final, so reassigning one changes
     * that comparison.
     */
    public static String CHAT_MESSAGE_TYPE_TXT ="CHAT_MESSAGE_TYPE_TXT";
    public static String CHAT_MESSAGE_TYPE_IMG ="CHAT_MESSAGE_TYPE_IMG";

    /**
     * Each ticket pairs with the user ID declared just after it under the same suffix; like the
     * other non-final fields here, they can be reassigned at runtime.
     */
    public static String TICKET_TEST = "SM3sZiY0qGZLLzO/6bzwWHM7wpDkDUWeESRSw9/E6RPueyy1sNX5ebhfosrciiJZmOkwWQjpRE0ozMTIFV0sbmQ3/atZzUWaa64ApeiQIc6h4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4g==";
    public static String USER_ID_TEST = "YOUR_TEST_USER_ID";

    public static String TICKET_FORMAL = "YTkVhHKTg3RGcMwNyxD7QuU0nsfb/i1f1Nz1qZVPPFDTij/4aql7DztEQdQTm6RMig8EfvqKj/KD4obGQgjYoe0xZtyEXb9Ga64ApeiQIc6h4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4g==";
    public static String USER_ID_FORMAL = "YOUR_FORMAL_USER_ID";

    public static String TICKET_BETA = "W9Ib7F8nyS1kRYGaw0MLVnQHA0TPyjXs70PpkayLaCetubcOWEsLg6312QRJgN7VToBoD/f+l7YpOakuxsJzinefBPKNdEHZcdJYKOrOv6ih4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4qHhm8lnQCrioeGbyWdAKuKh4ZvJZ0Aq4g==";
    public static String USER_ID_BETA = "YOUR_BETA_USER_ID";
}
