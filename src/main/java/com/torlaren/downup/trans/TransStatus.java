package com.torlaren.downup.trans;

/**
 * Final statuses of a transfer, numbered as in the platform download provider: 200 success,
 * 4xx/5xx the HTTP error itself, and 488-499 local failures (489 cannot resume, 490 canceled,
 * 491 unknown, 492 file error, 493 unhandled redirect, 494 unhandled HTTP code, 495 HTTP data
 * error, 497 too many redirects, 498 insufficient space, 499 media not mounted). 195 means
 * waiting for network: not an error, so a partial file is kept for a resume.
 */
public class TransStatus {

    /**
     * Returns whether the status is an error (i.e. 4xx or 5xx).
     */
    public static boolean isStatusError(int status) {
        return (status >= 400 && status < 600);
    }
}
