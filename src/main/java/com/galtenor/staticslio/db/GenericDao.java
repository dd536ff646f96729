/*
 * Loads every row of one table from the app's content provider into entities of the subclass's
 * type argument, and turns entities back into ContentValues for writes. The entity class is read
 * from the subclass's generic superclass, so a subclass must extend GenericDao with a concrete
 * class. That class supplies the @Table name for the URI and the @ColumnAlias fields that take
 * each column. findAll creates one entity per cursor row through createEntity and fills it with
 * fillEntity.
 */
package com.galtenor.staticslio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galtenor.staticslio.StaticDataContentProvider;
import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Table;
import com.galtenor.staticslio.util.CommonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class GenericDao<M> {
    // 上下文对象
    protected Context context;

    public GenericDao(Context context) {
        this.context = context;
    }

    public List<M> findAll() {
        // Null when there are no rows or the query fails. If filling a row throws, the catch
        // returns the list of entities added before it.
        List<M> result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(), null, null, null, null);
            if (cursor != null &&
                    cursor.getColumnCount() > 0 && cursor.getCount() > 0) {
                result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    M temp = createEntity();
                    fillEntity(cursor, temp);
                    result.add(temp);
                }
            }
        } catch (Exception e) {
            CommonUtil.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 获取表名
     */
    private String getTableName() {
        // A fresh entity is built only to read its class. If createEntity returns null, the
        // resulting NullPointerException is caught in getUri, which then returns null.
        Table table = createEntity().getClass().getAnnotation(Table.class);
        String tableName = "";
        if (table != null) {
            tableName = table.value();
        }
        return tableName;
    }

    public Uri getUri() {
        Uri.Builder builder = new Uri.Builder();
        Uri uri = null;
        try {
            uri = builder.scheme("content").authority(StaticDataContentProvider.AUTHORITY).appendPath(getTableName()).build();
        } catch (Exception e) {
            CommonUtil.log(e);
        }
        return uri;
    }

    public M createEntity() {
        // Only the direct superclass is read. For UserDao extends GenericDao<User>, params[0] is
        // User; a subclass of UserDao sees UserDao, which is not parameterized, and gets null.
        Type genType = getClass().getGenericSuperclass();
        if (genType == null) {
            return null;
        }
        if (!(genType instanceof ParameterizedType)) {
            return null;
        }
        Type[] params = ((ParameterizedType) genType)
                .getActualTypeArguments();//获取泛型数组
        M m = null;
        try {
            m = ((Class<M>) params[0]).newInstance();//创建实例

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return m;
    }

    /**
     * Every value is written as text, so an int field 5 goes in as "5".
     */
    public void fillValues(M bean, ContentValues values) {
        Class<?> cls = bean.getClass();
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true); // 设置些属性是可以访问的
            ColumnAlias columnAttr = field.getAnnotation(ColumnAlias.class);
            if (columnAttr != null) {
                String columnName = columnAttr.value();
                Object object = null;
                try {
                    object = field.get(bean);
                    // A null field is left out, so its column stays null.
                    String value = object == null ? null : String.valueOf(object);
                    if (value != null) {
                        values.put(columnName, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void fillEntity(Cursor cursor, M bean) {
        Class<?> cls = bean.getClass();
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true); // 设置些属性是可以访问的
            ColumnAlias columnAttr = field.getAnnotation(ColumnAlias.class);
            if (columnAttr != null) {
                // There is no outer try here, so a column missing from the cursor sends the
                // exception on to findAll. A null or unparsable number throws
                // NumberFormatException, which is caught below as an IllegalArgumentException and
                // leaves that field at its default.
                String value = cursor.getString(cursor.getColumnIndex(columnAttr.value()));
                try {
                    if (field.getType() == int.class) {
                        field.set(bean, Integer.parseInt(value));
                    } else {
                        if (field.getType() == long.class) {
                            field.set(bean, Long.parseLong(value));
                        } else if (field.getType() == float.class) {
                            field.set(bean, Float.parseFloat(value));
                        } else if (field.getType() == boolean.class) {
                            field.set(bean, Boolean.parseBoolean(value));
                        } else {
                            field.set(bean, value);
                        }
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
