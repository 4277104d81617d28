package com.garbenor.im.ui;

/**
 * 输入栏的QQ表情页（issue 6完善）
 */
public class EditViewQQExpressionProvider {
}
