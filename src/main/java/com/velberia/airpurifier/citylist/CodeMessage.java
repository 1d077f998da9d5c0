/*
 * Plain holder that pairs an integer code with a message string, both set once by the constructor
 * but not final.
 */
package com.velberia.airpurifier.citylist;

final class CodeMessage
{

    int code;
    String message;

    public CodeMessage(int i, String s)
    {
        code = i;
        message = s;
    }
}
