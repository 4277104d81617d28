/*
 * Subclass of CallActivity that adds no behaviour of its own.
 */
package com.garbenor.tongxiang.activity.call;

public class JumpCallActivity extends CallActivity{

}
