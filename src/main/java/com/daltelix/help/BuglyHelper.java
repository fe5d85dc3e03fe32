/*
 * Offers a static initBugly entry point whose body is empty, so calling it does nothing.
 */
package com.daltelix.help;

import android.content.Context;

public class BuglyHelper {

    public static void initBugly(Context mContext){
    }
}
