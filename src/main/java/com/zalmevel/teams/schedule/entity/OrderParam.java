/*
 * Pairs a sort property with a direction and prints them as a clause, so property create_time with
 * direction desc gives create_time desc.
 */
package com.zalmevel.teams.schedule.entity;

public class OrderParam {
    public String direction;
    public String property;

    public OrderParam(String direction, String property) {
        this.direction = direction;
        this.property = property;
    }

    @Override
    public String toString() {
        return property + " " + direction;
    }
}
