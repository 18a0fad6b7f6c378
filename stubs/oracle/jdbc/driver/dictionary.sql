-- Stand-in for the vendor's spatial dictionary: SDO functions, views and tables in PUBLIC, run once per database by OracleDriver as H2 admin.

-- Geometry constructors and operators (oracle.jdbc.driver.SdoFunctions)
create alias if not exists sdo_point_type for "oracle.jdbc.driver.SdoFunctions.pointType";
create alias if not exists sdo_elem_info_array for "oracle.jdbc.driver.SdoFunctions.elemInfoArray";
create alias if not exists sdo_ordinate_array for "oracle.jdbc.driver.SdoFunctions.ordinateArray";
create alias if not exists sdo_geometry for "oracle.jdbc.driver.SdoFunctions.geometry";
create alias if not exists sdo_filter for "oracle.jdbc.driver.SdoFunctions.filter";
create alias if not exists sdo_nn for "oracle.jdbc.driver.SdoFunctions.nn";
create schema if not exists sdo_cs;
create alias if not exists sdo_cs.transform for "oracle.jdbc.driver.SdoFunctions.transform";

-- Coordinate reference systems; proj4_params (the stand-in's own column) feeds sdo_cs.transform.
create table if not exists sdo_coord_ref_sys (
  srid int primary key,
  coord_ref_sys_kind varchar2(24),
  cmpd_horiz_srid int,
  cmpd_vert_srid int,
  proj4_params varchar2(1000)
);
insert into sdo_coord_ref_sys (srid, coord_ref_sys_kind, cmpd_horiz_srid, cmpd_vert_srid, proj4_params) values
  (4326, 'GEOGRAPHIC2D', null, null, '+proj=longlat +datum=WGS84 +no_defs'),
  (4327, 'GEOGRAPHIC3D', null, null, '+proj=longlat +datum=WGS84 +no_defs'),
  (4978, 'GEOCENTRIC', null, null, null),
  (32633, 'PROJECTED', null, null, '+proj=utm +zone=33 +datum=WGS84 +units=m +no_defs'),
  (27700, 'PROJECTED', null, null, '+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000 +ellps=airy +towgs84=446.448,-125.157,542.06,0.15,0.247,0.842,-20.489 +units=m +no_defs'),
  (5701, 'VERTICAL', null, null, null),
  (7405, 'COMPOUND', 27700, 5701, null),
  (999999, 'ENGINEERING', null, null, null);

-- Geometry column metadata, filled by the data scripts.
create table if not exists all_sdo_geom_metadata (
  owner varchar2(128),
  table_name varchar2(128),
  column_name varchar2(1024),
  srid int
);

-- Data dictionary views over H2's information schema.
create or replace view all_constraints as
select
  tc.constraint_schema owner,
  tc.constraint_name,
  case tc.constraint_type
    when 'PRIMARY KEY' then 'P'
    when 'FOREIGN KEY' then 'R'
    when 'UNIQUE' then 'U'
    when 'CHECK' then 'C'
  end constraint_type,
  tc.table_name,
  rc.unique_constraint_schema r_owner,
  rc.unique_constraint_name r_constraint_name
from information_schema.table_constraints tc
left join information_schema.referential_constraints rc
  on rc.constraint_schema = tc.constraint_schema and rc.constraint_name = tc.constraint_name;

create or replace view all_cons_columns as
select
  constraint_schema owner,
  constraint_name,
  table_name,
  column_name,
  ordinal_position position
from information_schema.key_column_usage;

create or replace view all_tab_columns as
select
  table_schema owner,
  table_name,
  column_name,
  coalesce(domain_name, case
    when data_type = 'CHARACTER VARYING' then 'VARCHAR2'
    when data_type = 'CHARACTER' then 'CHAR'
    when data_type = 'CHARACTER LARGE OBJECT' then 'CLOB'
    when data_type = 'BINARY LARGE OBJECT' then 'BLOB'
    when data_type = 'BINARY VARYING' then 'RAW'
    when data_type = 'REAL' then 'BINARY_FLOAT'
    when data_type = 'DOUBLE PRECISION' then 'BINARY_DOUBLE'
    when data_type in ('NUMERIC', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') then 'NUMBER'
    else data_type
  end) data_type
from information_schema.columns;

grant select on sdo_coord_ref_sys to public;
grant select, insert, update, delete on all_sdo_geom_metadata to public;
grant select on all_constraints to public;
grant select on all_cons_columns to public;
grant select on all_tab_columns to public;
