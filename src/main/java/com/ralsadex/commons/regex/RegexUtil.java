/*
 * Static helpers that compile a regular expression on each call and scan a source string with it,
 * returning the first match, the last match or every match in order. Each call logs its result
 * through one shared log4j logger.
 */
package com.ralsadex.commons.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 模式正则类
 */
public final class RegexUtil
{
	private static Logger logger = Logger.getLogger(RegexUtil.class);
	
	// 返回src中第一次匹配patt的字符串
    public static final String findFirstStrWithRegex(String src, String patt)
    {
        // The pattern is compiled anew on every call, and an invalid pattern throws
        // PatternSyntaxException here.
        Matcher m = Pattern.compile(patt).matcher(src);
        
        // Stays null when nothing matches, and that null is what the caller gets.
        String firstStr = null;
        
        if (m.find())
        {
        	firstStr = m.group();
        }
        logger.info("RegexUtil findFirstStrWithRegex firstStr:" + firstStr);
        return firstStr;
    }
    
	// 返回src中最后一次匹配patt的字符串
    public static final String findLastStrWithRegex(String src, String patt)
    {
        Matcher m = Pattern.compile(patt).matcher(src);
        
        String lastStr = null;
        
        // Each match overwrites the one before, so the last one remains; for example, src "a1b22"
        // with patt "\\d+" sets "1" and then "22", and returns "22".
        while (m.find())
        {
        	lastStr = m.group();
        }
        
        logger.info("RegexUtil findLastStrWithRegex lastStr:" + lastStr);
        
        return lastStr;
    }
    
    // 返回src中所有匹配patt的字符串
    public static final String[] findStrsWithRegex(String src, String patt)
    {
        Matcher m = Pattern.compile(patt).matcher(src);
        
        List<String> StrList = new ArrayList<String>();
        
        while (m.find())
        {
        	String StrItems = m.group();
        	StrList.add(StrItems);
        }
        
        logger.info("RegexUtil findStrsWithRegex StrList size=" + StrList.size());
        
        // Gives an empty array, not null, when there are no matches.
        return StrList.toArray(new String[] {});
    }
}
