// Replacement for NoHttp (com.yanzhenjie.nohttp), which no registry serves: the HTTP method of a request.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET
}
