/*
 * Declares an empty public class with no members.
 */
package com.velvatra.honey.common;

public class QEncodeUtil  {
}
