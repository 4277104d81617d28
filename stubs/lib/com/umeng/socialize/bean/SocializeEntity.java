// Stand-in for the share record of the Umeng social SDK; it carries nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
