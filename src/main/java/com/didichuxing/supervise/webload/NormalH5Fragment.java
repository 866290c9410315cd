package com.didichuxing.supervise.webload;

import com.torlaren.webload.H5Fragment;

/**
 * A tab or home page (task, instrument, statistics).
 */
public class NormalH5Fragment extends H5Fragment {
}
