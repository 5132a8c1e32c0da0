/*
 * Gives per-session access to MsgDao and UserActionsInfoDao, built from the configs a DaoMaster
 * registered, with each config given its own identity scope.
 */
package com.pelledor.carbluetooth.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;

public class DaoSession extends AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig msgDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig userActionsInfoDaoConfig;

    private final MsgDao msgDao;
    private final UserActionsInfoDao userActionsInfoDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,
                org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // clone gives this session its own copy of the config. If the class was not registered,
        // get returns null and the clone call throws.
        msgDaoConfig = daoConfigMap.get(MsgDao.class).clone();
        msgDaoConfig.initIdentityScope(type);

        userActionsInfoDaoConfig = daoConfigMap.get(UserActionsInfoDao.class).clone();
        userActionsInfoDaoConfig.initIdentityScope(type);

        msgDao = new MsgDao(msgDaoConfig, this);
        userActionsInfoDao = new UserActionsInfoDao(userActionsInfoDaoConfig, this);

        // Session-level calls on a VoiceReply go through MsgDao, and calls on a ClickRecord go
        // through UserActionsInfoDao.
        registerDao(VoiceReply.class, msgDao);
        registerDao(ClickRecord.class, userActionsInfoDao);
    }
    
    public MsgDao getMsgDao() {
        return msgDao;
    }

    public UserActionsInfoDao getUserActionsInfoDao() {
        return userActionsInfoDao;
    }

}
