INSERT IGNORE INTO APP (ID, APP_NAME, APP_STYLE, APP_URL) VALUES (1, '默认站点', 'default', 'http://localhost:8080');
