// Stand-in for the Baidu face SDK's com.baidu.idl.face.platform.LivenessTypeEnum (not served by any registry):
// the liveness actions a user can be asked to perform.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadRight, HeadLeft, HeadUp, HeadDown
}
