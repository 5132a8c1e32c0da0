/*
 * Stores ClickRecord rows in the UserActions.db database through one static DAO shared by every
 * instance, while Holder.INSTANCE hands out a single shared store. getAll opens the database on
 * first use; the other methods use the DAO directly and so need open or getAll to have run.
 */
package com.pelledor.carbluetooth.data;

import android.database.sqlite.SQLiteDatabase;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.model.ClickRecord;
import com.pelledor.carbluetooth.model.DaoMaster;
import com.pelledor.carbluetooth.model.DaoSession;
import com.pelledor.carbluetooth.model.UserActionsInfoDao;

import java.util.List;

public class UserActionsStore {
    private static UserActionsInfoDao dao;

    public void open() {
        DaoMaster.DevOpenHelper helper =
                new DaoMaster.DevOpenHelper(AppConfig.appContext, "UserActions.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        dao = daoSession.getUserActionsInfoDao();
    }

    public void insertAll(List<ClickRecord> records) {
        // insertInTx, updateInTx and deleteInTx handle the whole list in one transaction.
        dao.insertInTx(records);
    }

    public List<ClickRecord> getAll() {
        if (dao != null) return dao.loadAll();
        else {
            open();
            return dao.loadAll();
        }
    }

    /**
     * Matches rows whose ID property equals the given time.
     */
    public List<ClickRecord> findActions(Long time) {
        return dao.queryBuilder().where(UserActionsInfoDao.Properties.ID.eq(time)).list();
    }

    public void updateAll(List<ClickRecord> records) {
        dao.updateInTx(records);
    }

    public void deleteAll() {
        dao.deleteAll();
    }

    public void deleteAll(List<ClickRecord> records) {
        dao.deleteInTx(records);
    }


    public enum Holder {
        INSTANCE;

        private UserActionsStore store;

        /**
         * The enum constant is created once, so its store is too.
         */
        Holder() {
            store = new UserActionsStore();
        }

        public UserActionsStore getStore() {
            return store;
        }
    }

}
