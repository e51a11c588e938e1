/* Stand-in for the maker's engagement library (not fetched): the engagement data of the current user. */
package com.tormeto.engagement;

public class UserDate {
    final boolean pushesAvailable;
    boolean pushesEnabled;
    int points;

    UserDate(boolean pushesAvailable, boolean pushesEnabled, int points) {
        this.pushesAvailable = pushesAvailable;
        this.pushesEnabled = pushesEnabled;
        this.points = points;
    }

    public boolean is_pushes_enabled() {
        return pushesEnabled;
    }

    /** Only a logged-in user has an engagement account that can get pushes. */
    public boolean is_pushes_available() {
        return pushesAvailable;
    }

    public String get_currency_name() {
        return "Punkte";
    }

    public int get_customer_points_available() {
        return points;
    }
}
