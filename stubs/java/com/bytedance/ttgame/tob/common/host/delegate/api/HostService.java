// Stand-in for the game host SDK's host service interface (small replacement): what the host registers in
// ServiceManager so the SDK can reach its app-log delegate.
package com.bytedance.ttgame.tob.common.host.delegate.api;

public interface HostService {

    IAppLogDelegate getAppLogDelegate();
}
