package com.didichuxing.supervise.webload;

/**
 * A task page opened from a jump intent: a task page like the tab's, under its own tag.
 */
public class TaskJumpH5Fragment extends NormalH5Fragment {
}
