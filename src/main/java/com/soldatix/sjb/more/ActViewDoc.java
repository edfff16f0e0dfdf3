/*
 * A screen built on ActBase whose getLayoutId returns 0.
 */
package com.soldatix.sjb.more;

import com.soldatix.sjb.ActBase;

public class ActViewDoc extends ActBase {
    @Override
    protected int getLayoutId() {
        return 0;
    }
}
