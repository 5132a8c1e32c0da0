package com.pelledor.carbluetooth.model;

import java.util.Map;

import org.greenrobot.a.c_2;

public class DaoSession extends c_2 {

    private final org.greenrobot.a.c.a_2 msgDaoConfig;
    private final org.greenrobot.a.c.a_2 userActionsInfoDaoConfig;

    private final MsgDao msgDao;
    private final UserActionsInfoDao userActionsInfoDao;

    public DaoSession(org.greenrobot.a.a.a_2 db, org.greenrobot.a.b.d type, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>,
                org.greenrobot.a.c.a_2> daoConfigMap) {
        super(db);

        // The map must hold entries for both DAO classes. A missing key makes get return null, and
        // the chained call then throws.
        msgDaoConfig = daoConfigMap.get(MsgDao.class).a();
        msgDaoConfig.a(type);

        userActionsInfoDaoConfig = daoConfigMap.get(UserActionsInfoDao.class).a();
        userActionsInfoDaoConfig.a(type);

        msgDao = new MsgDao(msgDaoConfig, this);
        userActionsInfoDao = new UserActionsInfoDao(userActionsInfoDaoConfig, this);

        // VoiceReply pairs with msgDao and ClickRecord with userActionsInfoDao. Keep these
        // pairings in step with the DAOs built above.
        a(VoiceReply.class, msgDao);
        a(ClickRecord.class, userActionsInfoDao);
    }
    
    public MsgDao getMsgDao() {
        return msgDao;
    }

    public UserActionsInfoDao getUserActionsInfoDao() {
        return userActionsInfoDao;
    }

}
