-- Stand-in sample data: schema VIS (Berlin scenes, themes, viewframes, animations) for the stand-in database.
create user if not exists VIS password 'vis' admin;
create schema if not exists VIS authorization VIS;
set schema VIS;
runscript from 'classpath:/oracle/jdbc/driver/user.sql';

-- Berlin, SRID 4327: x = longitude, y = latitude (degrees), z = height in metres above ground.

-- 3001 points
create table landmarks (id number, name varchar2(40), kind varchar2(20), color varchar2(6), geom sdo_geometry,
  constraint LANDMARKS_PK primary key (id));
insert into landmarks values (1, 'Victory Column', 'monument', 'F0C000', sdo_geometry(3001, 4327, sdo_point_type(13.3502, 52.5145, 67), null, null));
insert into landmarks values (2, 'Central Station', 'station', 'C0C0C0', sdo_geometry(3001, 4327, sdo_point_type(13.3695, 52.5251, 46), null, null));
insert into landmarks values (3, 'Tiergarten Pond', 'water', '2060E0', sdo_geometry(3001, 4327, sdo_point_type(13.3420, 52.5125, 2), null, null));

-- 3002 lines, stored in SRID 4326 (shown in 4327 and 32633 through sdo_cs.transform)
create table streets (id number, name varchar2(40), geom sdo_geometry,
  constraint STREETS_PK primary key (id));
insert into streets values (1, 'Avenue of 17 June', sdo_geometry(3002, 4326, null, sdo_elem_info_array(1,2,1),
  sdo_ordinate_array(13.3300,52.5145,0.5, 13.3700,52.5145,0.5)));
insert into streets values (2, 'North-South Axis', sdo_geometry(3002, 4326, null, sdo_elem_info_array(1,2,1),
  sdo_ordinate_array(13.3500,52.5100,0.5, 13.3502,52.5145,0.5, 13.3530,52.5300,0.5)));
insert into streets values (3, 'Station Road', sdo_geometry(3002, 4326, null, sdo_elem_info_array(1,2,1),
  sdo_ordinate_array(13.3550,52.5175,0.5, 13.3620,52.5195,0.5, 13.3680,52.5230,0.5, 13.3695,52.5251,0.5)));

-- 3005 multipoints (element type 1, interpretation = point count)
create table trees (id number, geom sdo_geometry,
  constraint TREES_PK primary key (id));
insert into trees values (1, sdo_geometry(3005, 4327, null, sdo_elem_info_array(1,1,4),
  sdo_ordinate_array(13.3400,52.5135,8, 13.3410,52.5138,9, 13.3420,52.5134,7, 13.3430,52.5139,10)));
insert into trees values (2, sdo_geometry(3005, 4327, null, sdo_elem_info_array(1,1,3),
  sdo_ordinate_array(13.3450,52.5150,8, 13.3460,52.5155,11, 13.3470,52.5151,9)));

-- 3003 polygons: closed rings (1003/1) and a rectangle by two corners (1003/3)
create table parks (id number, name varchar2(40), color varchar2(6), geom sdo_geometry,
  constraint PARKS_PK primary key (id));
insert into parks values (1, 'Rose Garden', '30A030', sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,1),
  sdo_ordinate_array(13.34490,52.51600,0.2, 13.34445,52.51647,0.2, 13.34355,52.51647,0.2, 13.34310,52.51600,0.2,
    13.34355,52.51553,0.2, 13.34445,52.51553,0.2, 13.34490,52.51600,0.2)));
insert into parks values (2, 'Playground', 'C0A060', sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,3),
  sdo_ordinate_array(13.3460,52.5170,0.3, 13.3470,52.5176,0.3)));
insert into parks values (3, 'Triangle Lawn', '60C040', sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,1),
  sdo_ordinate_array(13.3380,52.5140,0.2, 13.3395,52.5140,0.2, 13.3388,52.5150,0.2, 13.3380,52.5140,0.2)));

-- 3007 multipolygons
create table plazas (id number, name varchar2(40), color varchar2(6), geom sdo_geometry,
  constraint PLAZAS_PK primary key (id));
insert into plazas values (1, 'Twin Squares', 'D0D0D0', sdo_geometry(3007, 4327, null, sdo_elem_info_array(1,1003,1, 16,1003,1),
  sdo_ordinate_array(13.3600,52.5160,0.3, 13.3610,52.5160,0.3, 13.3610,52.5166,0.3, 13.3600,52.5166,0.3, 13.3600,52.5160,0.3,
    13.3615,52.5160,0.3, 13.3625,52.5160,0.3, 13.3625,52.5166,0.3, 13.3615,52.5166,0.3, 13.3615,52.5160,0.3)));
insert into plazas values (2, 'Market Square', 'B09070', sdo_geometry(3007, 4327, null, sdo_elem_info_array(1,1003,1, 13,1003,3),
  sdo_ordinate_array(13.3630,52.5160,0.3, 13.3640,52.5160,0.3, 13.3635,52.5167,0.3, 13.3630,52.5160,0.3,
    13.3642,52.5160,0.3, 13.3650,52.5167,0.3)));

-- 3003 textured walls and roof of one house; BLOB textures reached through FACADE_TEX_FK.
-- Rows without texture coordinates are 5-vertex quads or 1003/3 rectangles (default unit square).
create table facade_textures (id number, name varchar2(40), image blob,
  constraint FACADE_TEXTURES_PK primary key (id));
insert into facade_textures values (1, 'brick', X'89504E470D0A1A0A0000000D4948445200000010000000100803000000282D0F5300000006504C5445D8CCB8A04428D7F13BB90000001E4944415418D3636040078C400026A03411020C580D41564584C0E0700700549800A9B7C5F7A60000000049454E44AE426082');
insert into facade_textures values (2, 'windows', X'89504E470D0A1A0A0000000D4948445200000010000000100803000000282D0F5300000006504C5445B0B0A830486878175AB3000000154944415418D363602002300201324D1581C1692D002B900051EC1F92A40000000049454E44AE426082');
create table facades (id number, tex_id number, tex_coords sdo_ordinate_array, geom sdo_geometry,
  constraint FACADES_PK primary key (id),
  constraint FACADE_TEX_FK foreign key (tex_id) references facade_textures (id));
insert into facades values (1, 1, sdo_ordinate_array(0,0, 4,0, 4,2, 0,2, 0,0), sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,1),
  sdo_ordinate_array(13.3600,52.5200,0, 13.3606,52.5200,0, 13.3606,52.5200,20, 13.3600,52.5200,20, 13.3600,52.5200,0)));
insert into facades values (2, 2, null, sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,1),
  sdo_ordinate_array(13.3606,52.5200,0, 13.3606,52.5203,0, 13.3606,52.5203,20, 13.3606,52.5200,20, 13.3606,52.5200,0)));
insert into facades values (3, 2, null, sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,3),
  sdo_ordinate_array(13.3600,52.5203,0, 13.3606,52.5203,20)));
insert into facades values (4, 1, null, sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,3),
  sdo_ordinate_array(13.3600,52.5200,0, 13.3600,52.5203,20)));
insert into facades values (5, 1, null, sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,3),
  sdo_ordinate_array(13.3600,52.5200,20, 13.3606,52.5203,20)));

-- 3003 textured billboards; textures are image URLs (VARCHAR2) reached through POSTER_TEX_FK.
-- The file: URLs are relative to the project root, where the programs are started.
create table poster_textures (id number, url varchar2(200),
  constraint POSTER_TEXTURES_PK primary key (id));
insert into poster_textures values (1, 'file:stubs/sample/textures/poster.png');
insert into poster_textures values (2, 'file:stubs/sample/textures/brick.png');
create table posters (id number, tex_id number, tex_coords sdo_ordinate_array, geom sdo_geometry,
  constraint POSTERS_PK primary key (id),
  constraint POSTER_TEX_FK foreign key (tex_id) references poster_textures (id));
insert into posters values (1, 1, sdo_ordinate_array(0,0, 2,0, 2,1, 0,1, 0,0), sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,1),
  sdo_ordinate_array(13.3680,52.5240,3, 13.3683,52.5240,3, 13.3683,52.5240,13, 13.3680,52.5240,13, 13.3680,52.5240,3)));
insert into posters values (2, 2, null, sdo_geometry(3003, 4327, null, sdo_elem_info_array(1,1003,3),
  sdo_ordinate_array(13.3678,52.5242,3, 13.3678,52.5244,13)));

-- 3008 generalized blocks: one 1007/3 box (min and max corner) per city block
create table blocks (id number, name varchar2(40), geom sdo_geometry,
  constraint BLOCKS_PK primary key (id));
insert into blocks values (1, 'Block A', sdo_geometry(3008, 4327, null, sdo_elem_info_array(1,1007,3),
  sdo_ordinate_array(13.3520,52.5180,0, 13.3540,52.5192,30)));
insert into blocks values (2, 'Block B', sdo_geometry(3008, 4327, null, sdo_elem_info_array(1,1007,3),
  sdo_ordinate_array(13.3550,52.5180,0, 13.3570,52.5192,40)));

-- 3008 detail buildings of the blocks, linked through BLDG_BLOCK_FK: a 1007/1 solid whose
-- 1006 composite surface has 6 faces (outward, counterclockwise), 1007/3 boxes, and a 1008
-- composite solid of two 1007/3 boxes
create table buildings (id number, block_id number, name varchar2(40), floors number, color varchar2(6), geom sdo_geometry,
  constraint BUILDINGS_PK primary key (id),
  constraint BLDG_BLOCK_FK foreign key (block_id) references blocks (id));
insert into buildings values (1, 1, 'A1 Office', 8, 'C04020', sdo_geometry(3008, 4327, null,
  sdo_elem_info_array(1,1007,1, 1,1006,6, 1,1003,1, 16,1003,1, 31,1003,1, 46,1003,1, 61,1003,1, 76,1003,1),
  sdo_ordinate_array(
    13.3522,52.5182,0, 13.3522,52.5190,0, 13.3530,52.5190,0, 13.3530,52.5182,0, 13.3522,52.5182,0,
    13.3522,52.5182,28, 13.3530,52.5182,28, 13.3530,52.5190,28, 13.3522,52.5190,28, 13.3522,52.5182,28,
    13.3522,52.5182,0, 13.3530,52.5182,0, 13.3530,52.5182,28, 13.3522,52.5182,28, 13.3522,52.5182,0,
    13.3530,52.5182,0, 13.3530,52.5190,0, 13.3530,52.5190,28, 13.3530,52.5182,28, 13.3530,52.5182,0,
    13.3530,52.5190,0, 13.3522,52.5190,0, 13.3522,52.5190,28, 13.3530,52.5190,28, 13.3530,52.5190,0,
    13.3522,52.5190,0, 13.3522,52.5182,0, 13.3522,52.5182,28, 13.3522,52.5190,28, 13.3522,52.5190,0)));
insert into buildings values (2, 1, 'A2 Hotel', 6, '4080C0', sdo_geometry(3008, 4327, null, sdo_elem_info_array(1,1007,3),
  sdo_ordinate_array(13.3532,52.5182,0, 13.3538,52.5190,22)));
insert into buildings values (3, 2, 'B1 Tower', 11, 'A0A0A0', sdo_geometry(3008, 4327, null, sdo_elem_info_array(1,1008,2, 1,1007,3, 7,1007,3),
  sdo_ordinate_array(13.3552,52.5182,0, 13.3560,52.5190,20, 13.3552,52.5182,20, 13.3556,52.5190,38)));
insert into buildings values (4, 2, 'B2 Hall', 3, '80C060', sdo_geometry(3008, 4327, null, sdo_elem_info_array(1,1007,3),
  sdo_ordinate_array(13.3562,52.5182,0, 13.3568,52.5190,15)));

-- 3009 multisolids of two 1007/3 boxes; the second row has no colour
create table towers (id number, name varchar2(40), color varchar2(6), geom sdo_geometry,
  constraint TOWERS_PK primary key (id));
insert into towers values (1, 'Twin Towers', 'E0E0F0', sdo_geometry(3009, 4327, null, sdo_elem_info_array(1,1007,3, 7,1007,3),
  sdo_ordinate_array(13.3640,52.5210,0, 13.3643,52.5213,80, 13.3646,52.5210,0, 13.3649,52.5213,80)));
insert into towers values (2, 'Gate Pillars', null, sdo_geometry(3009, 4327, null, sdo_elem_info_array(1,1007,3, 7,1007,3),
  sdo_ordinate_array(13.3380,52.5200,0, 13.3381,52.5201,15, 13.3384,52.5200,0, 13.3385,52.5201,15)));

-- BerlinUTM, SRID 32633 (UTM zone 33N, metres)
create table utm_buildings (id number, name varchar2(40), color varchar2(6), geom sdo_geometry,
  constraint UTM_BUILDINGS_PK primary key (id));
insert into utm_buildings values (1, 'U1 Museum', 'C08040', sdo_geometry(3008, 32633, null, sdo_elem_info_array(1,1007,3),
  sdo_ordinate_array(388100,5819600,0, 388160,5819650,25)));
insert into utm_buildings values (2, 'U2 Ministry', '6080C0', sdo_geometry(3008, 32633, null, sdo_elem_info_array(1,1007,3),
  sdo_ordinate_array(388200,5819600,0, 388240,5819660,45)));
insert into utm_buildings values (3, 'U3 Gallery', '80B060', sdo_geometry(3008, 32633, null, sdo_elem_info_array(1,1007,3),
  sdo_ordinate_array(388300,5819620,0, 388380,5819680,18)));

insert into public.all_sdo_geom_metadata (owner, table_name, column_name, srid) values
  ('VIS', 'LANDMARKS', 'GEOM', 4327),
  ('VIS', 'STREETS', 'GEOM', 4326),
  ('VIS', 'TREES', 'GEOM', 4327),
  ('VIS', 'PARKS', 'GEOM', 4327),
  ('VIS', 'PLAZAS', 'GEOM', 4327),
  ('VIS', 'FACADES', 'GEOM', 4327),
  ('VIS', 'POSTERS', 'GEOM', 4327),
  ('VIS', 'BLOCKS', 'GEOM', 4327),
  ('VIS', 'BUILDINGS', 'GEOM', 4327),
  ('VIS', 'TOWERS', 'GEOM', 4327),
  ('VIS', 'UTM_BUILDINGS', 'GEOM', 32633);

-- Themes
insert into user_sdo_3dthemes (name, description, base_table, theme_column, definition) values
('BERLIN_LANDMARKS', 'Landmarks (points)', 'LANDMARKS', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Color><ValueColumn>COLOR</ValueColumn></Color>
    <Normals><GenerateNormals>false</GenerateNormals></Normals>
  </DefaultStyle>
  <hidden_info>
    <field name="Name" column="NAME"/>
    <field name="Kind" column="KIND"/>
  </hidden_info>
</Theme3d>'),
('BERLIN_STREETS', 'Streets (lines, table in 4326)', 'STREETS', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Normals><GenerateNormals>false</GenerateNormals></Normals>
  </DefaultStyle>
</Theme3d>'),
('BERLIN_TREES', 'Trees (multipoints)', 'TREES', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Normals><GenerateNormals>false</GenerateNormals></Normals>
  </DefaultStyle>
</Theme3d>'),
('BERLIN_PARKS', 'Parks (polygons)', 'PARKS', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Color><ValueColumn>COLOR</ValueColumn></Color>
    <Normals><GenerateNormals>true</GenerateNormals></Normals>
  </DefaultStyle>
</Theme3d>'),
('BERLIN_PLAZAS', 'Plazas (multipolygons)', 'PLAZAS', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Color><ValueColumn>COLOR</ValueColumn></Color>
    <Normals><GenerateNormals>true</GenerateNormals></Normals>
  </DefaultStyle>
</Theme3d>'),
('BERLIN_FACADES', 'House walls and roof (BLOB textures)', 'FACADES', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Texture>
      <TextureBLOB>
        <ForeignKey>FACADE_TEX_FK</ForeignKey>
        <ValueColumn>IMAGE</ValueColumn>
      </TextureBLOB>
      <TextureCoordinates>
        <ValueColumn>TEX_COORDS</ValueColumn>
      </TextureCoordinates>
    </Texture>
    <Normals><GenerateNormals>true</GenerateNormals></Normals>
  </DefaultStyle>
</Theme3d>'),
('BERLIN_POSTERS', 'Billboards (URL textures)', 'POSTERS', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Texture>
      <TextureBLOB>
        <ForeignKey>POSTER_TEX_FK</ForeignKey>
        <ValueColumn>URL</ValueColumn>
      </TextureBLOB>
      <TextureCoordinates>
        <ValueColumn>TEX_COORDS</ValueColumn>
      </TextureCoordinates>
    </Texture>
    <Normals><GenerateNormals>true</GenerateNormals></Normals>
  </DefaultStyle>
</Theme3d>'),
('BERLIN_BLOCKS', 'City blocks (generalized solids)', 'BLOCKS', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Normals><GenerateNormals>true</GenerateNormals></Normals>
  </DefaultStyle>
  <hidden_info>
    <field name="Block" column="NAME"/>
  </hidden_info>
</Theme3d>'),
('BERLIN_BUILDINGS', 'Buildings of the city blocks (detail solids)', 'BUILDINGS', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Color><ValueColumn>COLOR</ValueColumn></Color>
    <Normals><GenerateNormals>true</GenerateNormals></Normals>
  </DefaultStyle>
  <LOD>
    <Generalization>
      <TargetTheme>BERLIN_BLOCKS</TargetTheme>
      <ForeignKey>BLDG_BLOCK_FK</ForeignKey>
      <ActivationDistance>1000</ActivationDistance>
    </Generalization>
  </LOD>
  <hidden_info>
    <field name="Name" column="NAME"/>
    <field name="Floors" column="FLOORS"/>
  </hidden_info>
</Theme3d>'),
('BERLIN_TOWERS', 'Towers (multisolids)', 'TOWERS', 'GEOM',
'<Theme3d srid="4327">
  <DefaultStyle>
    <Color><ValueColumn>COLOR</ValueColumn></Color>
    <Normals><GenerateNormals>true</GenerateNormals></Normals>
  </DefaultStyle>
</Theme3d>'),
('UTM_BUILDINGS', 'Buildings in UTM 33N (solids)', 'UTM_BUILDINGS', 'GEOM',
'<Theme3d srid="32633">
  <DefaultStyle>
    <Color><ValueColumn>COLOR</ValueColumn></Color>
    <Normals><GenerateNormals>true</GenerateNormals></Normals>
  </DefaultStyle>
  <hidden_info>
    <field name="Name" column="NAME"/>
  </hidden_info>
</Theme3d>'),
('UTM_STREETS', 'Streets in UTM 33N (lines, table in 4326)', 'STREETS', 'GEOM',
'<Theme3d srid="32633">
  <DefaultStyle>
    <Normals><GenerateNormals>false</GenerateNormals></Normals>
  </DefaultStyle>
</Theme3d>');

-- Scenes
insert into user_sdo_scenes (name, description, definition) values
('Berlin', 'Berlin Tiergarten in geographic 3D coordinates',
'<?xml version="1.0" standalone="yes" ?>
<Scene3d version="1.0" srid="4327">
  <Theme display="true"  pickable="true"  srid="4327">BERLIN_LANDMARKS</Theme>
  <Theme display="true"  pickable="false" srid="4327">BERLIN_STREETS</Theme>
  <Theme display="true"  pickable="false" srid="4327">BERLIN_TREES</Theme>
  <Theme display="true"  pickable="false" srid="4327">BERLIN_PARKS</Theme>
  <Theme display="true"  pickable="false" srid="4327">BERLIN_PLAZAS</Theme>
  <Theme display="true"  pickable="false" srid="4327">BERLIN_FACADES</Theme>
  <Theme display="true"  pickable="false" srid="4327">BERLIN_POSTERS</Theme>
  <Theme display="true"  pickable="true"  srid="4327">BERLIN_BLOCKS</Theme>
  <Theme display="false" pickable="true"  srid="4327">BERLIN_BUILDINGS</Theme>
  <Theme display="true"  pickable="false" srid="4327">BERLIN_TOWERS</Theme>
</Scene3d>'),
('BerlinUTM', 'Berlin Tiergarten in UTM zone 33N',
'<?xml version="1.0" standalone="yes" ?>
<Scene3d version="1.0" srid="32633">
  <Theme display="true"  pickable="true"  srid="32633">UTM_BUILDINGS</Theme>
  <Theme display="true"  pickable="false" srid="32633">UTM_STREETS</Theme>
</Scene3d>');

-- Viewframes (eye heights positive; up (0,1,0) = north when looking down, (0,0,1) = sky for oblique views)
insert into user_sdo_viewframes (name, description, definition) values
('Berlin Overview', 'Looking down on the Tiergarten from 3000 m',
'<?xml version="1.0" standalone="yes" ?>
<ViewFrame3d>
  <SceneName>Berlin</SceneName>
  <ViewPoint3d srid="4327">
    <Eye    x="13.3540" y="52.5190" z="3000"/>
    <Center x="13.3540" y="52.5190" z="0"/>
    <Up     x="0" y="1" z="0"/>
  </ViewPoint3d>
</ViewFrame3d>'),
('Berlin Close', 'City blocks A and B from the south, within detail distance',
'<?xml version="1.0" standalone="yes" ?>
<ViewFrame3d>
  <SceneName>Berlin</SceneName>
  <ViewPoint3d srid="4327">
    <Eye    x="13.3545" y="52.5160" z="250"/>
    <Center x="13.3545" y="52.5186" z="20"/>
    <Up     x="0" y="0" z="1"/>
  </ViewPoint3d>
</ViewFrame3d>'),
('Berlin Facades', 'Textured house from the south-west',
'<?xml version="1.0" standalone="yes" ?>
<ViewFrame3d>
  <SceneName>Berlin</SceneName>
  <ViewPoint3d srid="4327">
    <Eye    x="13.3596" y="52.5194" z="50"/>
    <Center x="13.3603" y="52.52015" z="10"/>
    <Up     x="0" y="0" z="1"/>
  </ViewPoint3d>
</ViewFrame3d>'),
('BerlinUTM Overview', 'Looking down on the UTM buildings from 3000 m',
'<?xml version="1.0" standalone="yes" ?>
<ViewFrame3d>
  <SceneName>BerlinUTM</SceneName>
  <ViewPoint3d srid="32633">
    <Eye    x="388200" y="5819800" z="3000"/>
    <Center x="388200" y="5819800" z="0"/>
    <Up     x="0" y="1" z="0"/>
  </ViewPoint3d>
</ViewFrame3d>'),
('BerlinUTM Close', 'UTM buildings from the south',
'<?xml version="1.0" standalone="yes" ?>
<ViewFrame3d>
  <SceneName>BerlinUTM</SceneName>
  <ViewPoint3d srid="32633">
    <Eye    x="388240" y="5819250" z="200"/>
    <Center x="388240" y="5819630" z="20"/>
    <Up     x="0" y="0" z="1"/>
  </ViewPoint3d>
</ViewFrame3d>');

-- Animations
insert into user_sdo_animations (name, description, definition) values
('Berlin Flight', 'From the overview down to the blocks, the textured house and the billboards',
'<?xml version="1.0" standalone="yes" ?>
<Animation3d version="1.0">
  <SceneName>Berlin</SceneName>
  <ViewPoint3d srid="4327" fadeIn="2000" pause="1000" fadeOut="500">
    <Eye    x="13.3540" y="52.5190" z="3000"/>
    <Center x="13.3540" y="52.5190" z="0"/>
    <Up     x="0" y="1" z="0"/>
  </ViewPoint3d>
  <ViewPoint3d srid="4327" fadeIn="3000" pause="2000" fadeOut="500">
    <Eye    x="13.3545" y="52.5160" z="250"/>
    <Center x="13.3545" y="52.5186" z="20"/>
    <Up     x="0" y="0" z="1"/>
  </ViewPoint3d>
  <ViewPoint3d srid="4327" fadeIn="2000" pause="2000" fadeOut="500">
    <Eye    x="13.3596" y="52.5194" z="50"/>
    <Center x="13.3603" y="52.52015" z="10"/>
    <Up     x="0" y="0" z="1"/>
  </ViewPoint3d>
  <ViewPoint3d srid="4327" fadeIn="2000" pause="2000" fadeOut="500">
    <Eye    x="13.3670" y="52.5232" z="40"/>
    <Center x="13.3681" y="52.5241" z="8"/>
    <Up     x="0" y="0" z="1"/>
  </ViewPoint3d>
</Animation3d>'),
('BerlinUTM Flight', 'From the UTM overview down to the buildings',
'<?xml version="1.0" standalone="yes" ?>
<Animation3d version="1.0">
  <SceneName>BerlinUTM</SceneName>
  <ViewPoint3d srid="32633" fadeIn="2000" pause="1000" fadeOut="500">
    <Eye    x="388200" y="5819800" z="3000"/>
    <Center x="388200" y="5819800" z="0"/>
    <Up     x="0" y="1" z="0"/>
  </ViewPoint3d>
  <ViewPoint3d srid="32633" fadeIn="3000" pause="2000" fadeOut="500">
    <Eye    x="388240" y="5819250" z="200"/>
    <Center x="388240" y="5819630" z="20"/>
    <Up     x="0" y="0" z="1"/>
  </ViewPoint3d>
</Animation3d>');
