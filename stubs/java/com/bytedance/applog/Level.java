// Stand-in for the Bytedance AppLog SDK (plain): the level of the common parameters asked for.
package com.bytedance.applog;

public enum Level {
    L0
}
