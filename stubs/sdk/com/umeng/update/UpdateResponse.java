/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse: the description of a new
 * version. The update check here never finds one, so none is made (the listener gets null).
 */
package com.umeng.update;

/**
 * Details of an available update.
 */
public class UpdateResponse {
}
