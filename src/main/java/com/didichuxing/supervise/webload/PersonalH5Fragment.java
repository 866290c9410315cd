package com.didichuxing.supervise.webload;

import com.torlaren.webload.H5Fragment;

/**
 * A group or mentor page of the personal centre.
 */
public class PersonalH5Fragment extends H5Fragment {
}
