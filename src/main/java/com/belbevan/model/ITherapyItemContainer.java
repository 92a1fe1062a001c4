/*
 * Contract for objects that hold therapy items and report their id, persisted state and therapy
 * type, plus the where-condition used to delete them.
 */
package com.belbevan.model;

import com.belbevan.model.greendao.TherapyItem;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public interface ITherapyItemContainer {
    List<TherapyItem> getTherapyItems();

    void setTherapyItems(List<TherapyItem> therapyItems);

    boolean isTherapyType();

    Long getId();
    
    boolean isPersisted();

    WhereCondition deleteCondition();
}
