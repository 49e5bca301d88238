-- Cities.db: the city database of the sky-engine stand-in (made with: sqlite3 Cities.db < Cities.sql).
-- Latitude and longitude in degrees (north and east positive).
CREATE TABLE Countries (
    Country_Code TEXT PRIMARY KEY,
    Name         TEXT NOT NULL,
    Name_JA      TEXT
);

CREATE TABLE Cities (
    City_ID      INTEGER PRIMARY KEY,
    Country_Code TEXT NOT NULL REFERENCES Countries(Country_Code),
    Name         TEXT NOT NULL,
    Name_JA      TEXT,
    Latitude     REAL NOT NULL,
    Longitude    REAL NOT NULL
);

INSERT INTO Countries VALUES
('AU', 'Australia',      'オーストラリア'),
('BR', 'Brazil',         'ブラジル'),
('DE', 'Germany',        'ドイツ'),
('GB', 'United Kingdom', 'イギリス'),
('JP', 'Japan',          '日本'),
('US', 'United States',  'アメリカ合衆国');

INSERT INTO Cities (Country_Code, Name, Name_JA, Latitude, Longitude) VALUES
('AU', 'Melbourne',      'メルボルン',     -37.8136,  144.9631),
('AU', 'Perth',          'パース',         -31.9523,  115.8613),
('AU', 'Sydney',         'シドニー',       -33.8688,  151.2093),
('BR', 'Brasilia',       'ブラジリア',     -15.7939,  -47.8828),
('BR', 'Rio de Janeiro', 'リオデジャネイロ', -22.9068, -43.1729),
('BR', 'Sao Paulo',      'サンパウロ',     -23.5505,  -46.6333),
('DE', 'Berlin',         'ベルリン',        52.5200,   13.4050),
('DE', 'Hamburg',        'ハンブルク',      53.5511,    9.9937),
('DE', 'Munich',         'ミュンヘン',      48.1351,   11.5820),
('GB', 'Edinburgh',      'エディンバラ',    55.9533,   -3.1883),
('GB', 'London',         'ロンドン',        51.5074,   -0.1278),
('GB', 'Manchester',     'マンチェスター',  53.4808,   -2.2426),
('JP', 'Osaka',          '大阪',            34.6937,  135.5023),
('JP', 'Sapporo',        '札幌',            43.0618,  141.3545),
('JP', 'Tokyo',          '東京',            35.6762,  139.6503),
('US', 'Albuquerque',    'アルバカーキ',    35.0844, -106.6504),
('US', 'Chicago',        'シカゴ',          41.8781,  -87.6298),
('US', 'Honolulu',       'ホノルル',        21.3069, -157.8583),
('US', 'Los Angeles',    'ロサンゼルス',    34.0522, -118.2437),
('US', 'New York',       'ニューヨーク',    40.7128,  -74.0060);
