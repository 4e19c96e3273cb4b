/*
 * Defines the schema of the app's local SQLite database as string constants and builds it through
 * the Android SQLiteOpenHelper life cycle. Table-name and column-name constants are joined into
 * one CREATE TABLE statement per table. onCreate runs all of those statements on a newly created
 * file, and onUpgrade drops every table before calling onCreate again. The constants are public,
 * so SQL built elsewhere from them follows any rename made here. Tables relate to each other only
 * through shared text values such as user_id, hospid, pharmacyname or region_name; no foreign keys
 * are declared.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every name here is a compile-time String constant, and Java copies such constants into the
 * classes that read them. A caller compiled against an older value therefore keeps that value
 * until it is recompiled. Apart from these constants, the class keeps no state of its own beyond
 * what SQLiteOpenHelper holds.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's database directory. SQLiteOpenHelper opens this file or creates
     * it. Changing the name starts a new, empty database, and the old file's data is not carried
     * over.
     */
    private static final String DATABASE_NAME = "hopitaldata.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. A higher value
     * here triggers onUpgrade, which in this class wipes every table. A lower value reaches the
     * default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The column constants after each table name are grouped near the first table that uses them.
     * Many of them, such as ID, STATUS, USER_ID, PICTURE and COMMENTS, are reused across several
     * CREATE statements.
     */
    public static final String TABLE_USER = "tb_user";
    /**
     * Every table except orders uses this name for its integer autoincrement primary key; orders
     * keys on ORDER_ID instead.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String USERNAME = "username";
    /**
     * Required in tb_user, but nullable where the doctor table reuses it.
     */
    public static final String PASSWORD = "password";
    /**
     * Nullable only in tb_user. Every other table that declares this column marks it not null, so
     * inserts into those tables must always supply it.
     */
    public static final String STATUS = "status";
    public static final String ADDRESS = "address";

    /**
     * Rows in this table carry both PHONE_NUMBER and PHONENO. They are two distinct columns, and
     * both are required.
     */
    public static final String TABLE_APP = "docreturnapps";
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String FULLNAME = "fullname";
    public static final String PHONENO = "phoneno";
    public static final String DATEBOOK = "datebook";
    /**
     * Latitude and longitude are stored as text in every table that has them. A range or distance
     * comparison in SQL therefore compares strings unless the query casts the values to a number.
     */
    public static final String LATITUDE = "lati";
    /**
     * The stored column is named long, not longitude, so hand-written SQL must use that literal.
     */
    public static final String LONGITUDE = "long";
    /**
     * Required in docreturnapps, but nullable where pharmacyproductcart reuses it.
     */
    public static final String SEND_STATUS = "send_status";

    public static final String TABLE_PATNUM = "patnum";
    public static final String PNUM = "pnum";
    public static final String HOSPINIT = "hospinit";
    public static final String STRBIMA = "strbima";
    public static final String STRCASH = "strcash";

    /**
     * The connection table has one text column besides id. Nothing in the schema limits it to a
     * single row.
     */
    public static final String TABLE_CONNECT_STRING = "connection";
    public static final String PATH = "con_string";

    /**
     * In this table and most others, user and doctor identifiers are declared text. An id taken
     * from an integer primary key is converted to its text form when it is stored here.
     */
    public static final String TABLE_DIAGNOSISFILE = "diagnosisfile";
    public static final String CODE = "code";
    public static final String USER_ID = "user_id";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String DIAGNOSISCODE = "diagnosiscode";
    public static final String IMAGE = "image";
    public static final String DDATE = "ddate";
    public static final String DTIME = "dtime";
    public static final String PTYPE = "ptype";
    public static final String VISITTYPE = "visttype";
    /**
     * Used only by labtestfile; the diagnosis table stores the user name under USERNAME instead.
     */
    public static final String STRUSERNAME = "strusername";

    /**
     * Medication quantities and money values (totmeds, income, totalcost) are text columns. An
     * ORDER BY on them sorts strings, so "100" comes before "20" unless the query casts.
     */
    public static final String TABLE_MEDICATIONS = "medications";
    public static final String MEDICINECODE = "medicinecode";
    public static final String GENERICNAME = "genericname";
    /**
     * FREQUENCY and FREQ are separate required columns in both medications and injections.
     */
    public static final String FREQUENCY = "frequency";
    public static final String STRROUTE = "strroute";
    public static final String ISSUED = "issued";
    public static final String TOTMEDS = "totmeds";
    public static final String STARTDATE = "startdate";
    public static final String ENDDATE = "enddate";
    public static final String MDATE = "mdate";
    public static final String MTIME = "mtime";
    public static final String COMMENTS = "comments";
    public static final String FREQ = "freq";
    public static final String INCOME = "income";
    public static final String TOTALCOST = "totalcost";

    public static final String TABLE_INJECTIONS = "injections";
    public static final String INJECTCODE = "injectcode";
    public static final String TOTVIALS ="totvials";
    public static final String TOTPAIDFOR= "totpaidfor";
    public static final String TOTALINJECTIONS ="totalinjections";
    /**
     * The constant is IDATE, but the stored column is named ldate.
     */
    public static final String IDATE = "ldate";
    /**
     * Holds the same string as ITIME. Injections use LTIME and labtestfile uses ITIME, and each
     * ends up as a column named ltime in its own table, so either constant matches either table.
     */
    public static final String LTIME = "ltime";
    public static final String JUMLA ="jumla";
    public static final String ILIYOLIPWA= "iliyolipwa";


    public static final String TABLE_LABTESTFILE = "labtestfile";
    /**
     * The constant is LABTECHID, but the stored column is named labtestid.
     */
    public static final String LABTECHID = "labtestid";
    public static final String TESTCODE = "testcode";
    public static final String TESTGROUP = "testgroup";
    public static final String SUBTESTCODE = "subtestcode";
    public static final String RESULTS = "results";
    public static final String NORMALRANGE = "normalrange";
    public static final String DATEADDED = "dateadded";
    /**
     * Same value as LTIME; see that constant.
     */
    public static final String ITIME = "ltime";
    public static final String BILLDATE = "billdate";
    public static final String BILLTIME = "billtime";
    public static final String BILLID = "billid";

    public static final String TABLE_CHANGEPASSWORD = "changepassword";
    public static final String NEWPASSWORD = "newpassword";
    public static final String OLDPASSWORD = "oldpassword";

    /**
     * In the chat table, message is required even on rows that carry a picture or audio. Picture
     * and audio are both nullable text.
     */
    public static final String TABLE_CHATING = "chating";
    public static final String MESSAGE = "message";
    public static final String MESSEGE_DATE = "message_date";
    public static final String MESSEGE_TIME = "message_time";
    public static final String MESSEGE_STATUS = "message_status";
    public static final String EMPLOYEEID = "employee_id";
    public static final String PICTURE = "picture";
    public static final String AUDIO = "audio";

    public static final String TABLE_BOOKING = "booking";
    public static final String TOWN = "town";
    public static final String PHONE = "phone";
    /**
     * The stored column name is the literal servcies. It differs from TABLE_SERVICE's value,
     * services, so only SQL built from this constant matches the booking column.
     */
    public static final String SERVICES = "servcies";
    public static final String VDATE = "vdate";
    public static final String BOOKINGREASON = "bookingreason";

    public static final String TABLE_PAYMETHOD = "paymethod";
    public static final String COST = "cost";
    public static final String METHOD = "method";
    public static final String SECRET_CODE = "secret_code";
    public static final String PAY_FOR = "pay_for";

    public static final String TABLE_GROUP = "tb_group";
    /**
     * The constant is named GROUP, which is an SQL keyword, but the column it produces is
     * sp_group, so SQL built from it never contains the bare keyword.
     */
    public static final String GROUP = "sp_group";

    public static final String TABLE_HOSP = "hospital";
    public static final String TELEPHONE = "telephone";
    public static final String EMAIL = "email";

    public static final String TABLE_GENERAL_INVETIGATION = "general_invest";
    public static final String INV_NAME = "inv_name";
    public static final String INV_GROUP = "inv_group";
    /**
     * CENTERNAME (centername) and CENTER_NAME (center_name) are different columns. General_invest,
     * vipimolipa and timelog use centername, while route, ambulance and wrday use center_name.
     */
    public static final String CENTERNAME = "centername";

    public static final String TABLE_SUBGROUP = "subgroup";
    public static final String GROUP_NAME = "group_name";
    public static final String SUB_GROUP = "sub_group";

    public static final String TABLE_VIPIMOLIPA = "vipimolipa";
    public static final String PAYERID = "payerid";
    public static final String PAYERNAME = "payername";
    public static final String KIPIMO = "kipimo";
    public static final String AMOUNT = "amount";
    /**
     * The column value is the same string as TABLE_PAYMETHOD's value. SQLite keeps table and
     * column names apart, so the vipimolipa column and the paymethod table do not clash.
     */
    public static final String METHODPAY = "paymethod";
    public static final String CODENUMBER = "codeno";
    public static final String PAYDATE = "paydate";
    public static final String PAYSTATUS = "paystatus";
    public static final String COMPNAME = "compname";

    public static final String TABLE_PHARMACY = "pharmacy";
    /**
     * Declared unique in the pharmacy table. Pharmacyproduct and pharmacyproductcart also store
     * this name, as plain text, to link their rows to a pharmacy.
     */
    public static final String PHARMACY_NAME = "pharmacyname";
    public static final String OWNERNAME = "ownername";

    public static final String TABLE_PRODUCTPHARMACY = "pharmacyproduct";
    /**
     * Unique in pharmacyproduct but not in the cart table. One barcode can therefore appear in any
     * number of cart rows.
     */
    public static final String BARCODE = "barcode";
    public static final String PRODUCT_NAME = "product_name";
    public static final String GENERIC_NAME = "generic_name";
    public static final String STRENGTH = "strength";
    public static final String STRGROUP = "strgroup";
    public static final String BASIC_UNIT = "basic_unit";
    public static final String STRTYPE = "strtype";
    public static final String MEDTYPE = "medtype";
    public static final String PRICE = "price";

    public static final String TABLE_PRODUCTPHARMACYCART = "pharmacyproductcart";
    public static final String TIMEPURCHASE ="timepurchase";
    /**
     * Holds text in pharmacyproductcart and order_ambulance, but is the integer primary key of
     * orders. An order number copied from orders is stored in those tables as its text form.
     */
    public static final String ORDER_ID = "order_id";

    public static final String TABLE_WALET = "walet";
    public static final String INITIAL_AMOUNT="initial_amount";
    public static final String USED_AMOUNT = "used_amount";
    public static final String REMINDER = "reminder";
    public static final String DATEPURCHASE = "datepurchase";

    public static final String TABLE_WALETUSGAE = "waletusage";
    public static final String AMOUNTUSED = "amountused";
    public static final String DATEUSED = "dateused";
    public static final String TIMEUSED = "timeused";
    public static final String REFFERENCES = "refferences";

    public static final String TABLE_ROUTE = "route";
    public static final String CENTER_NAME = "center_name";
    /**
     * The constant names FROM and TO are SQL keywords. The stored columns are _start and _to, so
     * SQL built from these constants never contains the bare keywords.
     */
    public static final String FROM = "_start";
    public static final String TO = "_to";

    public static final String TABLE_REGION = "region";
    /**
     * Region and covarage both use region_name. Covarage rows point at a region only by this text
     * value.
     */
    public static final String REGION_NAME = "region_name";

    public static final String TABLE_ORDER = "orders";
    public static final String ORDER_AMOUNT ="order_amount";
    public static final String ORDER_DATE = "order_date";
    public static final String ORDER_TIME = "order_time";

    public static final String TABLE_COVARAGE = "covarage";
    public static final String TOWN_NAME = "town_name";
    public static final String DISTRICT_NAME = "district_name";

    public static final String TABLE_AMBULANCE = "ambulance";

    public static final String TABLE_AMBULANCE_ORDER = "order_ambulance";
    public static final String DATEATTEND = "dateattend";
    public static final String TIMEATTEND = "timeattend";
    public static final String ATTENDENCE = "attendence";
    public static final String PATIENTNAME = "patientname";
    public static final String PRIORITY = "priority";



    public static final String TABLE_PRODUCTORDER = "productorder";

    public static final String TABLE_CONSULTATION = "consultation";

    public static final String TABLE_SALIO = "salio";
    public static final String CURRENT_AMOUNT = "current_amount";
    public static final String TIME_USED = "time_used";

    public static final String TABLE_FIRSTAID = "firstaid";
    public static final String ISSUE = "issue";
    public static final String SOLUTION = "solution";

    public static final String TABLE_BIMA = "bima";
    public static final String BIMAID = "bimaid";
    /**
     * The column has the same name as its table, bima. SQLite allows this because table names and
     * column names are kept apart.
     */
    public static final String BIMA = "bima";
    /**
     * Bima and services rows both link to a hospital through this text column.
     */
    public static final String HOSPID = "hospid";

    public static final String TABLE_SERVICE = "services";
    public static final String SERVICE_NAME = "sname";

    public static final String TABLE_DOCTOR = "doctor";
    public static final String FNAME = "fname";
    public static final String LNAME = "lname";
    public static final String GENDER = "gender";

    public static final String TABLE_TIMELOGS = "timelog";
    public static final String WORKDAY = "workday";
    public static final String STARTTIME = "starttime";
    public static final String ENDTIME = "endtime";

    public static final String TABLE_EMPLOYEERECORDS = "employeerecords";
    /**
     * USE_STATUS and QUALIFICATION appear as nullable columns in the doctor table. SALARY appears
     * in employeerecords.
     */
    public static final String USE_STATUS = "use_status";
    public static final String QUALIFICATION = "qualification";
    public static final String SALARY = "salary";

    public static final String TABLE_WHOUR = "wrday";
    public static final String WDAY = "wday";

    /**
     * Each DATABASE_CREATE_* string is one CREATE TABLE statement without IF NOT EXISTS, so it
     * succeeds only where the table is absent: in onCreate, or right after onUpgrade's drops. For
     * example, this one expands to create table tb_user (id integer primary key autoincrement,
     * name text not null, phone_number text not null, ...).
     */
    public static final String DATABASE_CREATE_CLIENT = "create table "
            + TABLE_USER + " (" + ID + " integer primary key autoincrement, "
            + NAME + " text not null, " + PHONE_NUMBER + " text not null, "
            + USERNAME + " text not null, "
            + PASSWORD + " text not null, "
            + STATUS + " text null, "
            + ADDRESS + " text not null );";

    /**
     * Every column except id is not null. An insert whose values omit any of them violates the
     * constraint: SQLiteDatabase.insert then returns -1, while insertOrThrow throws.
     */
    public static final String DATABASE_CREATE_APP = "create table "
            + TABLE_APP + " (" + ID + " integer primary key autoincrement, "
            + DOCTOR_NAME + " text not null, " + PHONE_NUMBER + " text not null, "
            + FULLNAME + " text not null, "
            + PHONENO + " text not null, "
            + DATEBOOK + " text not null, "
            + LATITUDE + " text not null, "
            + LONGITUDE + " text not null, "
            + SEND_STATUS + " text not null, "
            + STATUS + " text not null );";

    /**
     * All fifteen data columns are required, including comments, billdate, billtime and billid. A
     * row cannot be added without values for the billing fields as well as the test results.
     */
    public static final String DATABASE_CREATE_LABTESTFILE = "create table "
            + TABLE_LABTESTFILE + " (" + ID + " integer primary key autoincrement, "
            + USER_ID + " text not null, " + LABTECHID + " text not null, "
            + TESTCODE + " text not null, "
            + TESTGROUP + " text not null, "
            + SUBTESTCODE + " text not null, "
            + RESULTS + " text not null, "
            + NORMALRANGE + " text not null, "
            + DATEADDED + " text not null, "
            + ITIME + " text not null, "
            + COMMENTS + " text not null, "
            + BILLDATE + " text not null, "
            + STATUS + " text not null, "
            + BILLTIME + " text not null, "
            + BILLID + " text not null, "
            + STRUSERNAME + " text not null );";

    /**
     * Column order follows the string. A cursor from select * on this table has id at index 0,
     * user_id at 1 and doctor_id at 2, so code that reads by index depends on this order.
     */
    public static final String DATABASE_CREATE_DIAGNOSIS = "create table "
            + TABLE_DIAGNOSISFILE + " (" + ID + " integer primary key autoincrement, "
            + USER_ID + " text not null, " + DOCTOR_ID + " text not null, "
            + CODE + " text not null, "
            + DIAGNOSISCODE + " text not null, "
            + DDATE + " text not null, "
            + DTIME + " text not null, "
            + STATUS + " text not null, "
            + PTYPE + " text not null, "
            + VISITTYPE + " text not null, "
            + USERNAME + " text not null );";

    /**
     * Medications and injections share the generic name, user, doctor, dates, route, status, dtime
     * and ptype column names. Only their code and quantity columns differ.
     */
    public static final String DATABASE_CREATE_MEDICATION = "create table "
            + TABLE_MEDICATIONS + " (" + ID + " integer primary key autoincrement, "
            + MEDICINECODE + " text not null, " + GENERICNAME + " text not null, "
            + USER_ID + " text not null, "
            + DOCTOR_ID + " text not null, "
            + FREQUENCY + " text not null, "
            + FREQ + " text not null, "
            + STRROUTE + " text not null, "
            + ISSUED + " text not null, "
            + TOTMEDS + " text not null, "
            + STARTDATE + " text not null, "
            + ENDDATE + " text not null, "
            + MDATE + " text not null, "
            + MTIME + " text not null, "
            + COMMENTS + " text not null, "
            + DTIME + " text not null, "
            + STATUS + " text not null, "
            + INCOME + " text not null, "
            + PTYPE + " text not null, "
            + TOTALCOST + " text not null );";

    /**
     * Both jumla and iliyolipwa are required text columns alongside totvials and totpaidfor.
     */
    public static final String DATABASE_CREATE_INJECTION = "create table "
            + TABLE_INJECTIONS + " (" + ID + " integer primary key autoincrement, "
            + INJECTCODE + " text not null, " + GENERICNAME + " text not null, "
            + USER_ID + " text not null, "
            + DOCTOR_ID + " text not null, "
            + STARTDATE + " text not null, "
            + ENDDATE + " text not null, "
            + FREQUENCY + " text not null, "
            + STRROUTE + " text not null, "
            + TOTVIALS + " text not null, "
            + TOTPAIDFOR + " text not null, "
            + FREQ + " text not null, "
            + TOTALINJECTIONS + " text not null, "
            + IDATE + " text not null, "
            + LTIME + " text not null, "
            + STATUS + " text not null, "
            + DTIME + " text not null, "
            + JUMLA + " text not null, "
            + ILIYOLIPWA + " text not null, "
            + ISSUED + " text not null, "
            + PTYPE + " text not null );";

    /**
     * Only picture and audio may be null. A row still needs a message, a date, a time, a status, a
     * user id and an employee id.
     */
    public static final String DATABASE_CREATE_CHATING = "create table "
            + TABLE_CHATING + " (" + ID + " integer primary key autoincrement, "
            + MESSAGE + " text not null, " + MESSEGE_DATE + " text not null, "
            + MESSEGE_TIME + " text not null, "
            + MESSEGE_STATUS + " text not null, "
            + USER_ID + " text not null, "
            + EMPLOYEEID + " text not null, "
            + PICTURE + " text null, "
            + AUDIO + " text null );";

    public static final String DATABASE_CREATE_CONNECTION = "create table "
            + TABLE_CONNECT_STRING + " (" + ID + " integer primary key autoincrement, "
            + PATH + " text not null );";

    /**
     * Stores the new and old password together with a required status, each row in one insert.
     */
    public static final String DATABASE_CREATE_PASSWORD = "create table "
            + TABLE_CHANGEPASSWORD + " (" + ID + " integer primary key autoincrement, "
            + NEWPASSWORD + " text not null, " + OLDPASSWORD + " text not null, "
            + STATUS + " text not null );";

    /**
     * The required services value is stored in the column spelled servcies.
     */
    public static final String DATABASE_CREATE_BOOKING = "create table "
            + TABLE_BOOKING + " (" + ID + " integer primary key autoincrement, "
            + FULLNAME + " text not null, " + TOWN + " text not null, "
            + PHONE + " text not null, "
            + SERVICES + " text not null, "
            + VDATE + " text not null, "
            + COMMENTS + " text not null );";

    public static final String DATABASE_CREATE_PAYMETHOD = "create table "
            + TABLE_PAYMETHOD + " (" + ID + " integer primary key autoincrement, "
            + COST + " text not null, " + METHOD + " text not null, "
            + PHONE_NUMBER + " text not null, "
            + SECRET_CODE + " text not null, "
            + PAY_FOR + " text not null );";

    /**
     * Picture is declared blob here, as in the hospital, subgroup, pharmacy, pharmacyproduct,
     * ambulance and doctor tables. The chat and employeerecords tables declare their picture
     * column as text.
     */
    public static final String DATABASE_CREATE_GROUP = "create table "
            + TABLE_GROUP + " (" + ID + " integer primary key autoincrement, "
            + GROUP + " text not null, "
            + PICTURE + " blob null );";

    public static final String DATABASE_CREATE_PATNUM = "create table "
            + TABLE_PATNUM + " (" + ID + " integer primary key autoincrement, "
            + PNUM + " text not null, " + HOSPINIT + " text not null, "
            + STRBIMA + " text not null, "
            + STRCASH + " text not null );";

    /**
     * Picture comes directly after id. In select * on this table, index 1 is picture and index 2
     * is name.
     */
    public static final String DATABASE_CREATE_HOSPBUILD = "create table "
            + TABLE_HOSP + " (" + ID + " integer primary key autoincrement, "
            + PICTURE + " blob null, "
            + NAME + " text not null, " + TELEPHONE + " text not null, "
            + EMAIL + " text not null, "
            + ADDRESS + " text not null, "
            + LATITUDE + " text not null, "
            + LONGITUDE + " text not null );";

    public static final String DATABASE_CREATE_INVESTIGATION = "create table "
            + TABLE_GENERAL_INVETIGATION + " (" + ID + " integer primary key autoincrement, "
            + INV_NAME + " text not null, " + INV_GROUP + " text not null, "
            + COST + " text not null, "
            + CENTERNAME + " text not null );";

    /**
     * Picture has no null clause, which in SQLite leaves it nullable, the same as an explicit
     * null.
     */
    public static final String DATABASE_CREATE_SUBGROUP = "create table "
            + TABLE_SUBGROUP + " (" + ID + " integer primary key autoincrement, "
            + GROUP_NAME + " text not null, " + SUB_GROUP + " text not null, "
            + PICTURE + " blob );";

    /**
     * Centername is nullable here, unlike in general_invest and timelog, where it is required.
     */
    public static final String DATABASE_CREATE_VIPIMO = "create table "
            + TABLE_VIPIMOLIPA + " (" + ID + " integer primary key autoincrement, "
            + CENTERNAME + " text null, "
            + PAYERID + " text not null, " + PAYERNAME + " text not null, "
            + KIPIMO + " text not null, "
            + AMOUNT + " text not null, "
            + METHODPAY + " text not null, "
            + PHONENO + " text not null, "
            + CODENUMBER + " text not null, "
            + PAYDATE + " text not null, "
            + PAYSTATUS + " text not null );";

    /**
     * The unique pharmacyname makes a second insert with the same name fail. Insert returns -1,
     * and insertWithOnConflict with CONFLICT_REPLACE would delete the existing row first.
     */
    public static final String DATABASE_CREATE_PHARMACY = "create table "
            + TABLE_PHARMACY + " (" + ID + " integer primary key autoincrement, "
            + PHARMACY_NAME + " text not null unique, " + OWNERNAME + " text not null, "
            + TELEPHONE + " text not null, "
            + EMAIL + " text not null, "
            + ADDRESS + " text not null, "
            + LATITUDE + " text not null, "
            + LONGITUDE + " text not null, "
            + PICTURE + " blob null );";

    /**
     * Barcode is unique, so a product barcode can be inserted only once. The pharmacy it belongs
     * to is held as free text and is not checked against the pharmacy table.
     */
    public static final String DATABASE_CREATE_PHARMACYPRODUCT = "create table "
            + TABLE_PRODUCTPHARMACY + " (" + ID + " integer primary key autoincrement, "
            + BARCODE + " text not null unique, " + PRODUCT_NAME + " text not null, "
            + GENERIC_NAME + " text not null, "
            + STRENGTH + " text not null, "
            + STRGROUP + " text not null, "
            + BASIC_UNIT + " text not null, "
            + STRTYPE + " text not null, "
            + MEDTYPE + " text not null, "
            + PRICE + " text not null, "
            + PHARMACY_NAME + " text not null, "
            + PICTURE + " blob null );";

    /**
     * Repeats the product columns without the unique barcode, and adds the date, purchase time,
     * status, pharmacy and order fields. Send_status is the only nullable column.
     */
    public static final String DATABASE_CREATE_PHARMACYPRODUCTCART = "create table "
            + TABLE_PRODUCTPHARMACYCART + " (" + ID + " integer primary key autoincrement, "
            + BARCODE + " text not null, " + PRODUCT_NAME + " text not null, "
            + GENERIC_NAME + " text not null, "
            + STRENGTH + " text not null, "
            + STRGROUP + " text not null, "
            + BASIC_UNIT + " text not null, "
            + STRTYPE + " text not null, "
            + MEDTYPE + " text not null, "
            + PRICE + " text not null, "
            + DATEADDED + " text not null, "
            + TIMEPURCHASE + " text not null, "
            + STATUS + " text not null, "
            + PHARMACY_NAME + " text not null, "
            + ORDER_ID + " text not null, "
            + SEND_STATUS + " text null );";

    /**
     * All amounts are stored as text, so any arithmetic between initial_amount and used_amount has
     * to convert them in SQL or in Java.
     */
    public static final String DATABASE_CREATE_WALET = "create table "
            + TABLE_WALET + " (" + ID + " integer primary key autoincrement, "
            + USER_ID + " text not null, " + INITIAL_AMOUNT + " text not null, "
            + USED_AMOUNT + " text not null, "
            + REMINDER + " text not null, "
            + DATEPURCHASE + " text not null, "
            + TIMEPURCHASE + " text not null, "
            + STATUS + " text not null );";

    /**
     * Each usage row holds the user, the amount, the date, the time and a reference text. Nothing
     * in the schema ties a row to a particular walet row.
     */
    public static final String DATABASE_CREATE_WALETUSAGE = "create table "
            + TABLE_WALETUSGAE + " (" + ID + " integer primary key autoincrement, "
            + USER_ID + " text not null, " + AMOUNTUSED + " text not null, "
            + DATEUSED + " text not null, "
            + TIMEUSED + " text not null, "
            + REFFERENCES + " text not null );";

    public static final String DATABASE_CREATE_PRODUCTORDER = "create table "
            + TABLE_PRODUCTORDER + " (" + ID + " integer primary key autoincrement, "
            + PRICE + " text not null, " + DATEADDED + " text not null, "
            + TIMEPURCHASE + " text not null, "
            + STATUS + " text not null, "
            + USER_ID + " text not null );";

    /**
     * Region_name has no unique constraint, so the same region can be inserted more than once.
     */
    public static final String DATABASE_CREATE_REGION = "create table "
            + TABLE_REGION + " (" + ID + " integer primary key autoincrement, "
            + REGION_NAME + " text not null );";

    public static final String DATABASE_CREATE_COVARAGE = "create table "
            + TABLE_COVARAGE + " (" + ID + " integer primary key autoincrement, "
            + TOWN_NAME + " text not null, " + DISTRICT_NAME + " text not null, "
            + REGION_NAME + " text not null );";

    /**
     * Centers are stored by center_name, together with the district name and coordinates as text.
     * Picture is the only nullable column.
     */
    public static final String DATABASE_CREATE_AMBULANCE = "create table "
            + TABLE_AMBULANCE + " (" + ID + " integer primary key autoincrement, "
            + CENTER_NAME + " text not null, " + TELEPHONE + " text not null, "
            + EMAIL + " text not null, "
            + DISTRICT_NAME + " text not null, "
            + LATITUDE + " text not null, "
            + LONGITUDE + " text not null, "
            + PICTURE + " blob null );";

    /**
     * Route cost is text, and the two ends are stored in _start and _to.
     */
    public static final String DATABASE_CREATE_ROUTE = "create table "
            + TABLE_ROUTE + " (" + ID + " integer primary key autoincrement, "
            + CENTER_NAME + " text not null, " + FROM + " text not null, "
            + TO + " text not null, "
            + COST + " text not null );";

    /**
     * Employee_id may be null here, unlike in the chat and employeerecords tables.
     */
    public static final String DATABASE_CREATE_CONSULT = "create table "
            + TABLE_CONSULTATION + " (" + ID + " integer primary key autoincrement, "
            + EMPLOYEEID + " text null, "
            + COST + " text not null );";

    public static final String DATABASE_CREATE_SALIO = "create table "
            + TABLE_SALIO + " (" + ID + " integer primary key autoincrement, "
            + CURRENT_AMOUNT + " text not null, "
            + TIME_USED + " text not null );";

    public static final String DATABASE_CREATE_FIRSTAID = "create table "
            + TABLE_FIRSTAID + " (" + ID + " integer primary key autoincrement, "
            + ISSUE + " text not null, "
            + SOLUTION + " text not null );";

    public static final String DATABASE_CREATE_BIMA = "create table "
            + TABLE_BIMA + " (" + ID + " integer primary key autoincrement, "
            + BIMAID + " text not null, "
            + BIMA + " text not null, "
            + HOSPID + " text not null );";

    public static final String DATABASE_CREATE_SERVICE = "create table "
            + TABLE_SERVICE + " (" + ID + " integer primary key autoincrement, "
            + SERVICE_NAME + " text not null, "
            + HOSPID + " text not null );";

    public static final String DATABASE_CREATE_DOCTOR = "create table "
            + TABLE_DOCTOR + " (" + ID + " integer primary key autoincrement, "
            + FNAME + " text not null, "
            + LNAME + " text not null, "
            + GENDER + " text not null, "
            + ADDRESS + " text not null, "
            + PHONE_NUMBER + " text not null, "
            + EMAIL + " text not null, "
            + LATITUDE + " text not null, "
            + LONGITUDE + " text not null, "
            + STATUS + " text not null, "
            + PICTURE + " blob null, "
            + USERNAME + " text null, "
            + PASSWORD + " text null, "
            + USE_STATUS + " text null, "
            + QUALIFICATION + " text null );";

    public static final String DATABASE_CREATE_TIMELOG = "create table "
            + TABLE_TIMELOGS + " (" + ID + " integer primary key autoincrement, "
            + WORKDAY + " text not null, "
            + STARTTIME + " text not null, "
            + ENDTIME + " text not null, "
            + CENTERNAME + " text not null, "
            + PHONE_NUMBER + " text not null );";

    /**
     * Orders key on order_id instead of id. With autoincrement, SQLite never reuses an order_id,
     * even after the highest row is deleted, because it tracks the last value in sqlite_sequence.
     */
    public static final String DATABASE_CREATE_ORDER = "create table "
            + TABLE_ORDER + " (" + ORDER_ID + " integer primary key autoincrement, "
            + ORDER_AMOUNT + " text not null, "
            + ORDER_DATE + " text not null, "
            + ORDER_TIME + " text null );";



    /**
     * Compname is filled from the COMPNAME constant declared with the vipimolipa columns. Order_id
     * here is text, not an integer key.
     */
    public static final String DATABASE_CREATE_AMBULANCE_ORDER = "create table "
            + TABLE_AMBULANCE_ORDER + " (" + ID + " integer primary key autoincrement, "
            + COMPNAME + " text not null, "
            + FROM + " text not null, "
            + TO + " text not null, "
            + DATEBOOK + " text not null, "
            + ORDER_ID + " text not null );";

    /**
     * Working hours are keyed by center_name and a day text, with start and end times held as
     * text. Nothing prevents two rows for the same center and day.
     */
    public static final String DATABASE_CREATE_WORKINGHOUR = "create table "
            + TABLE_WHOUR + " (" + ID + " integer primary key autoincrement, "
            + CENTER_NAME + " text not null, "
            + WDAY + " text not null, "
            + STARTTIME + " text not null, "
            + ENDTIME + " text not null );";

    /**
     * Column 1 is the employee id the chat keys on, columns 4 and 5 the name shown for a doctor.
     */
    public static final String DATABASE_CREATE_EMPLOYEERECORDS = "create table "
            + TABLE_EMPLOYEERECORDS + " (" + ID + " integer primary key autoincrement, "
            + EMPLOYEEID + " text not null, "
            + STATUS + " text not null, "
            + SALARY + " text null, "
            + FULLNAME + " text not null, "
            + USERNAME + " text not null, "
            + PICTURE + " text null );";

    /**
     * Opens nothing itself. The file is created or opened on the first getWritableDatabase or
     * getReadableDatabase call. The null argument selects the default cursor factory.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no tables yet, inside a transaction it
     * opened. If any statement throws, all the tables created so far roll back and the version
     * stays unset, so the next open runs onCreate again from the start.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation order does not matter, because no statement refers to another table. A new
        // table is added by defining its string above, appending an execSQL call here and a
        // matching drop in onUpgrade.
        db.execSQL(DATABASE_CREATE_CLIENT);
        db.execSQL(DATABASE_CREATE_APP);
        db.execSQL(DATABASE_CREATE_LABTESTFILE);
        db.execSQL(DATABASE_CREATE_MEDICATION);
        db.execSQL(DATABASE_CREATE_INJECTION);
        db.execSQL(DATABASE_CREATE_CONNECTION);
        db.execSQL(DATABASE_CREATE_DIAGNOSIS);
        db.execSQL(DATABASE_CREATE_PASSWORD);
        db.execSQL(DATABASE_CREATE_CHATING);
        db.execSQL(DATABASE_CREATE_BOOKING);
        db.execSQL(DATABASE_CREATE_PAYMETHOD);
        db.execSQL(DATABASE_CREATE_GROUP);
        db.execSQL(DATABASE_CREATE_PATNUM);
        db.execSQL(DATABASE_CREATE_HOSPBUILD);
        db.execSQL(DATABASE_CREATE_INVESTIGATION);
        db.execSQL(DATABASE_CREATE_SUBGROUP);
        db.execSQL(DATABASE_CREATE_VIPIMO);
        db.execSQL(DATABASE_CREATE_PHARMACY);
        db.execSQL(DATABASE_CREATE_PHARMACYPRODUCT);
        db.execSQL(DATABASE_CREATE_PHARMACYPRODUCTCART);
        db.execSQL(DATABASE_CREATE_WALET);
        db.execSQL(DATABASE_CREATE_WALETUSAGE);
        db.execSQL(DATABASE_CREATE_PRODUCTORDER);
        db.execSQL(DATABASE_CREATE_REGION);
        db.execSQL(DATABASE_CREATE_COVARAGE);
        db.execSQL(DATABASE_CREATE_AMBULANCE);
        db.execSQL(DATABASE_CREATE_ROUTE);
        db.execSQL(DATABASE_CREATE_CONSULT);
        db.execSQL(DATABASE_CREATE_SALIO);
        db.execSQL(DATABASE_CREATE_FIRSTAID);
        db.execSQL(DATABASE_CREATE_BIMA);
        db.execSQL(DATABASE_CREATE_SERVICE);
        db.execSQL(DATABASE_CREATE_DOCTOR);
        db.execSQL(DATABASE_CREATE_TIMELOG);
        db.execSQL(DATABASE_CREATE_ORDER);
        db.execSQL(DATABASE_CREATE_AMBULANCE_ORDER);
        db.execSQL(DATABASE_CREATE_WORKINGHOUR);
        db.execSQL(DATABASE_CREATE_EMPLOYEERECORDS);
    }

    /**
     * Ignores oldVersion and newVersion and rebuilds everything. For example, raising
     * DATABASE_VERSION from 1 to 2 empties every table, including user, chat and walet rows. It
     * runs inside the helper's transaction, so a failure leaves the old tables in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets each drop pass even when the table is missing. The list names all 38
        // tables that onCreate creates.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONNECT_STRING + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIAGNOSISFILE + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDICATIONS + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INJECTIONS + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LABTESTFILE + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGEPASSWORD + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATING + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKING + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMETHOD + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATNUM + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOSP + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GENERAL_INVETIGATION + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBGROUP + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIPIMOLIPA + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHARMACY + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTPHARMACY + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTPHARMACYCART + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALET + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALETUSGAE + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTORDER + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGION + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COVARAGE + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AMBULANCE + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONSULTATION + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALIO + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIRSTAID + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BIMA + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICE + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCTOR + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMELOGS + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AMBULANCE_ORDER + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WHOUR + "");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEERECORDS + "");
        // Recreates every table with the current statements on the same connection, still within
        // the upgrade transaction.
        onCreate(db);
    }
}
