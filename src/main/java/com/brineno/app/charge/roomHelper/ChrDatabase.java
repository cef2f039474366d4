/*
 * Declares the abstract Room database type with one accessor for each DAO: six record tables plus
 * one news accessor. The concrete subclass supplies the schema handling and the cached DAO
 * instances.
 */
package com.brineno.app.charge.roomHelper;

import androidx.room.RoomDatabase;

import app.data2.AntivirusDao;
import app.data2.BillDao;
import app.data2.GiftCardDao;
import app.data2.InternetPackageDao;
import app.data2.ItemDao;
import app.data2.PinDao;
import app.data2.TopUpDao;

public abstract class ChrDatabase extends RoomDatabase {
    public abstract TopUpDao topUpDao();
    public abstract PinDao pinDao();
    public abstract BillDao billDao();
    public abstract InternetPackageDao internetPackageDao();
    public abstract AntivirusDao antivirusDao();
    public abstract GiftCardDao giftCardDao();
    public abstract ItemDao newsDao();
}
