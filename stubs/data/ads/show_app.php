<?xml version="1.0" encoding="UTF-8"?>
<response>
  <motion_id>1</motion_id>
  <sec>2</sec>
  <ads>
    <ad><id>1</id><resource_url>http://test.ads.example/img/red.png</resource_url><click_url>http://lp.example/adroute?ad=1</click_url><imp_url>http://test.imp.ads.example/imp?ad=1</imp_url></ad>
    <ad><id>2</id><resource_url>http://test.ads.example/img/blue.png</resource_url><click_url>http://lp.example/adroute?ad=2</click_url><imp_url>http://test.imp.ads.example/imp?ad=2</imp_url></ad>
  </ads>
</response>
