// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.constant.SpinnerStyle (written from the app's callers).
package com.scwang.smartrefresh.layout.constant;

/** How a footer takes the space revealed by a pull. */
public enum SpinnerStyle {
    /** Keeps its own height and slides in with the content. */
    Translate,
    /** Stretches to fill the whole pulled distance. */
    MatchLayout
}
