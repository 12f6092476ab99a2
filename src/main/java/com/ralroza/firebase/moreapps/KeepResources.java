/*
 * The gift and button drawables are only looked up by names built at run time ("ma_gift_" or
 * "ma_button_" plus a number), which resource shrinking cannot see. Naming each R id here keeps
 * all ten in the build.
 */
package com.ralroza.firebase.moreapps;

import com.ralroza.firebase.R;

public final class KeepResources {
    private static final int ma_gift_1 = R.drawable.ma_gift_1;
    private static final int ma_gift_2 = R.drawable.ma_gift_2;
    private static final int ma_gift_3 = R.drawable.ma_gift_3;
    private static final int ma_gift_4 = R.drawable.ma_gift_4;
    private static final int ma_gift_5 = R.drawable.ma_gift_5;
    private static final int ma_button_1 = R.drawable.ma_button_1;
    private static final int ma_button_2 = R.drawable.ma_button_2;
    private static final int ma_button_3 = R.drawable.ma_button_3;
    private static final int ma_button_4 = R.drawable.ma_button_4;
    private static final int ma_button_5 = R.drawable.ma_button_5;
}
