/*
 * Loads a charge by its id, then finds the bill type row matching both that charge's bill id and
 * its user id.
 */
package com.lormevio.accounting.recyclebin;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserCharge;

import java.sql.SQLException;

public class UserBillTypeQuery {

    /** The bill type of the charge's ibillid, of the charge's user. */
    public static UserBillType getBillTypeOfCharge(Context context, String chargeId) throws SQLException {
        DBHelper helper = DBHelper.getInstance(context);
        UserCharge charge = helper.getUserChargeDao().queryForId(chargeId);
        QueryBuilder<UserBillType, String> query = helper.getUserBillTypeDao().queryBuilder();
        // and(2) requires both equalities to hold; queryForFirst returns the first match, or null
        // when none matches.
        query.where().eq("cbillid", charge.getBillId()).eq("cuserid", charge.getUserId()).and(2);
        return query.queryForFirst();
    }
}
