package com.didichuxing.supervise.webload;

import com.torlaren.webload.H5Fragment;

/**
 * A secondary page opened by a page, a notification or the personal centre.
 */
public class JsOpenH5Fragment extends H5Fragment {
}
