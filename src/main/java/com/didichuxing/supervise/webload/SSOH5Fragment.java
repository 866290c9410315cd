package com.didichuxing.supervise.webload;

import com.torlaren.webload.H5Fragment;

/**
 * The supervisor's single-sign-on page.
 */
public class SSOH5Fragment extends H5Fragment {
}
