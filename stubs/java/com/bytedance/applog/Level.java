// Stand-in for the AppLog SDK's privacy level (plain): the level the common log parameters are taken at.
package com.bytedance.applog;

public enum Level {
    L0
}
