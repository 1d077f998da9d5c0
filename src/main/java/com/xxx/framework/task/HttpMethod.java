/*
 * The two verbs HttpTask picks between; anything other than POST goes through GET.
 */
package com.xxx.framework.task;

public enum HttpMethod {
    POST, GET
}
