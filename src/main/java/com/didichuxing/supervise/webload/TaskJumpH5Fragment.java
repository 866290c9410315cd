package com.didichuxing.supervise.webload;

import com.torlaren.webload.H5Fragment;

/**
 * A task page opened from a jump intent.
 */
public class TaskJumpH5Fragment extends H5Fragment {
}
