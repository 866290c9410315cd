/*
 * Supplies the logged-in user's id, token and numeric role.
 */
package com.torlaren.vgt.param;

public interface ILoginParam {
    String getUserId();

    String getToken();

    int getUserRole();
}
