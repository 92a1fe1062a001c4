package com.belbevan.utils;

import android.content.Context;

import com.belbevan.model.ITherapyItemContainer;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.greendao.TherapyItem;
import com.belbevan.model.greendao.TherapyItemDao;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Therapy items of logs and prescriptions: their JSON "items" array and their rows, linked to the
 * container through LOG_ID or PRESCRIPTION_ID.
 */
public final class TherapyItemUtils {

    private TherapyItemUtils() {}

    /**
     * Gson writes fields, and a stored container only holds its items once they were read, so they
     * are loaded here before the container is serialized.
     */
    public static void prepareTherapyItemsForSerialization(ITherapyItemContainer container) {
        loadTherapyItems(container);
    }

    /**
     * Reads the raw "items" array. Item ids, container ids and times on the wire are the server's:
     * the local keys are cleared and happened_at (seconds) becomes milliseconds. A missing array
     * gives an empty list.
     */
    public static void parseTherapyItems(Gson gson, JsonElement json, ITherapyItemContainer container) {
        List<TherapyItem> items = new ArrayList<>();
        JsonElement jsonItems = json.isJsonObject() ? json.getAsJsonObject().get("items") : null;
        if (jsonItems != null && jsonItems.isJsonArray()) {
            for (JsonElement jsonItem : jsonItems.getAsJsonArray()) {
                TherapyItem item = gson.fromJson(jsonItem, TherapyItem.class);
                if (item != null) {
                    item.setId(null);
                    item.setLogId(null);
                    item.setPrescriptionId(null);
                    item.setHappenedAt(item.getHappenedAt() * 1000);
                    items.add(item);
                }
            }
        }
        container.setTherapyItems(items);
    }

    /**
     * Deletes the stored items of a stored container. Its items are read first, so the container
     * still holds them for a following insertTherapyItems.
     */
    public static void deleteAssociatedTherapyItems(Context context, ITherapyItemContainer container) {
        if (container != null && container.isPersisted()) {
            loadTherapyItems(container);
            getDao(context).queryBuilder().where(container.deleteCondition())
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Stores the container's items as new rows linked to it. The container must be stored
     * already; handing the items back to it stamps its id (and a log's time) on them.
     */
    public static void insertTherapyItems(Context context, ITherapyItemContainer container) {
        if (container == null || !container.isPersisted()) {
            return;
        }
        List<TherapyItem> items = loadTherapyItems(container);
        if (items != null && !items.isEmpty()) {
            for (TherapyItem item : items) {
                item.setId(null);
                item.setContainer(container);
            }
            container.setTherapyItems(items);
            getDao(context).insertInTx(items);
        }
    }

    /**
     * After a download replaced the containers: the items of each stored container are written
     * again, and items whose container row is gone are dropped.
     */
    public static void resetTherapyItems(Context context, List<? extends ITherapyItemContainer> containers,
                                         Property containerIdProperty) {
        resetItemsOfContainers(context, containers);
        deleteOrphans(context, containerIdProperty, null);
    }

    /**
     * As above, for a download that only covered happenedAt in [startMs, endMs]: only orphan items
     * of that window are dropped.
     */
    public static void resetTherapyItems(Context context, List<? extends ITherapyItemContainer> containers,
                                         Property containerIdProperty, long startMs, long endMs) {
        resetItemsOfContainers(context, containers);
        deleteOrphans(context, containerIdProperty, TherapyItemDao.Properties.HappenedAt.between(startMs, endMs));
    }

    private static void resetItemsOfContainers(Context context, List<? extends ITherapyItemContainer> containers) {
        if (containers != null) {
            for (ITherapyItemContainer container : containers) {
                if (container != null && container.isTherapyType()) {
                    deleteAssociatedTherapyItems(context, container);
                    insertTherapyItems(context, container);
                }
            }
        }
    }

    /**
     * Items pointing (through the given property) at a log or prescription row that no longer
     * exists.
     */
    private static void deleteOrphans(Context context, Property containerIdProperty, WhereCondition window) {
        DaoSession daoSession = OAGreenDao.getDaoSession(context);
        final String containerTable;
        final String containerKey;
        if (containerIdProperty == TherapyItemDao.Properties.LogId) {
            containerTable = OALogDao.TABLENAME;
            containerKey = OALogDao.Properties.Id.columnName;
        } else if (containerIdProperty == TherapyItemDao.Properties.PrescriptionId) {
            containerTable = PrescriptionDao.TABLENAME;
            containerKey = PrescriptionDao.Properties.Id.columnName;
        } else {
            return;
        }
        QueryBuilder<TherapyItem> queryBuilder = daoSession.getTherapyItemDao().queryBuilder();
        queryBuilder.where(containerIdProperty.isNotNull(),
                new WhereCondition.StringCondition("\"" + containerIdProperty.columnName + "\" NOT IN (SELECT \""
                        + containerKey + "\" FROM \"" + containerTable + "\")"));
        if (window != null) {
            queryBuilder.where(window);
        }
        queryBuilder.buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The container's items, read from the database the first time for a stored container. A
     * detached container that never held items has none to give.
     */
    private static List<TherapyItem> loadTherapyItems(ITherapyItemContainer container) {
        try {
            return container.getTherapyItems();
        } catch (DaoException e) {
            return null;
        }
    }

    private static TherapyItemDao getDao(Context context) {
        return OAGreenDao.getDaoSession(context).getTherapyItemDao();
    }
}
