<?xml version="1.0" encoding="UTF-8"?>
<!-- The editor's help set: the map of topic ids, the contents and the main window. -->
<helpset version="2.0">
  <title>Equation Editor Help</title>
  <maps>
    <homeID>O606</homeID>
    <mapref location="SDK_Map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>SDK_TOC.xml</data>
  </view>
  <presentation default="true">
    <name>Main_Window</name>
    <size width="640" height="480"/>
    <title>Equation Editor Help</title>
  </presentation>
</helpset>
