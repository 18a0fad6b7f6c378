-- Stand-in for the vendor's per-user spatial types and 3D metadata tables; run inside the user's schema (set schema USER first).
create domain if not exists SDO_GEOMETRY as java_object;
create domain if not exists SDO_ORDINATE_ARRAY as double precision array;

create table if not exists user_sdo_3dthemes (
  name varchar2(128) primary key,
  description varchar2(4000),
  base_table varchar2(128),
  theme_column varchar2(1024),
  definition clob
);

create table if not exists user_sdo_scenes (
  name varchar2(128) primary key,
  description varchar2(4000),
  definition clob
);

create table if not exists user_sdo_viewframes (
  name varchar2(128) primary key,
  description varchar2(4000),
  definition clob
);

create table if not exists user_sdo_animations (
  name varchar2(128) primary key,
  description varchar2(4000),
  definition clob
);
