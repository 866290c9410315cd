package com.torlaren.vgt;

/**
 * Inputs for ReqSignUtil.getSign. body is null when the request has no JSON body.
 */
class ReqToSign{
    // 请求的URL
    // URLEncode Params 拼上params后的URL
    public String url;

    // 请求的body
    public byte[] body;
}
