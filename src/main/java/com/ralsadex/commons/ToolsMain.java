/*
 * Empty public class with no fields, methods or behaviour.
 */
package com.ralsadex.commons;

public class ToolsMain 
{
}
