/*
 * Builds one set of services when the class loads and returns those same instances on every call.
 * The recycle bin and reminder services share the UserVersionSource that getVersionSource returns,
 * so a version stored through it is the one they read.
 */
package com.lormevio.accounting.service;

import com.lormevio.accounting.recyclebin.RecycleBinManager;

public class ServiceFactory {
    private static final ServiceFactory INSTANCE = new ServiceFactory();

    private final UserVersionSource versionSource = new UserVersionSource();
    private final RecycleBinService recycleBinService = new RecycleBinManager(versionSource);
    private final RemindService remindService = new RemindManager(versionSource);

    public static ServiceFactory getInstance() {
        return INSTANCE;
    }

    public UserVersionSource getVersionSource() {
        return versionSource;
    }

    public RecycleBinService getRecycleBinService() {
        return recycleBinService;
    }

    public RemindService getRemindService() {
        return remindService;
    }
}
