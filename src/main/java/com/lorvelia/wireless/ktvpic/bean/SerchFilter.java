package com.lorvelia.wireless.ktvpic.bean;

/**
 * The search filter a tab of the picture wall is handed; nothing reads a member of it yet.
 */
public class SerchFilter {
}
