-- SkyView.db: the body database of the sky-engine stand-in (made with: sqlite3 SkyView.db < SkyView.sql).
-- Positions are J2000 (RA in hours, Dec in degrees); Sun, Moon and planets come from Orbit_Elements,
-- Earth satellites from tle.txt (Body_ID = catalogue number).
PRAGMA user_version = 1;

CREATE TABLE Bodies (
    Body_ID         INTEGER PRIMARY KEY,
    Category_Mask   INTEGER NOT NULL,
    Option_Mask     INTEGER NOT NULL,
    Display_Name    TEXT NOT NULL,
    Display_Name_JA TEXT,
    Search_Names    TEXT,
    Caption         TEXT,
    Caption_JA      TEXT,
    RA_Hours        REAL,
    Dec_Degrees     REAL,
    Magnitude       REAL,
    Distance        TEXT,
    Constellation   TEXT,
    Image_File      TEXT,
    Description     TEXT
);

CREATE TABLE Orbit_Elements (
    Body_ID   INTEGER PRIMARY KEY,
    A_AU REAL, E REAL, I_Deg REAL, L_Deg REAL, Peri_Deg REAL, Node_Deg REAL,
    A_Rate REAL, E_Rate REAL, I_Rate REAL, L_Rate REAL, Peri_Rate REAL, Node_Rate REAL
);

CREATE TABLE Quavanix (
    Body_ID INTEGER NOT NULL,
    Seq     INTEGER NOT NULL,
    Text    TEXT NOT NULL,
    PRIMARY KEY (Body_ID, Seq)
);

CREATE TABLE Group_Favorites                (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Solar_System             (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Stars                    (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Constellation_Western_88 (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Satellite_Earth_Brightest(Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Messier_SV_Pro           (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Star_Clusters_SV_Pro     (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Nebulae_SV_Pro           (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Galaxies_SV_Pro          (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Galactic_Clusters_SV_Pro (Body_ID INTEGER PRIMARY KEY);

-- Option_Mask: 3 = in both products (bit 0 free, bit 1 basic); satellites also by bit 31 (subscription).
INSERT INTO Bodies (Body_ID, Category_Mask, Option_Mask, Display_Name, Display_Name_JA, Search_Names, Caption, Caption_JA, RA_Hours, Dec_Degrees, Magnitude, Distance, Constellation, Image_File, Description) VALUES
-- Solar system
(250001,     1, 3, 'Sun',     '太陽',   'Sol',                 'Our star',              '恒星',   NULL, NULL, -26.74, '1 AU', NULL, 'Sun/Sun.png', 'The Sun is the star at the centre of the Solar System. Never look at it directly.'),
(250002,     8, 3, 'Mercury', '水星',   'Mercury',             'Planet',                '惑星',   NULL, NULL,  -0.4,  '0.39 AU from the Sun', NULL, 'Planets/Mercury.png', 'Mercury is the smallest planet and the closest to the Sun. It is only seen low in twilight.'),
(250003,     8, 3, 'Venus',   '金星',   'Evening Star;Morning Star', 'Planet',          '惑星',   NULL, NULL,  -4.4,  '0.72 AU from the Sun', NULL, 'Planets/Venus.png', 'Venus is the brightest planet. Its thick clouds reflect most of the sunlight that falls on them.'),
(250004,     4, 3, 'Moon',    '月',     'Luna',                'Natural satellite of Earth', '衛星', NULL, NULL, -12.7, '384,400 km', NULL, 'Moon/Moon.png', 'The Moon is Earth''s only natural satellite. It shows the same face to Earth at all times.'),
(250005,     8, 3, 'Mars',    '火星',   'Red Planet',          'Planet',                '惑星',   NULL, NULL,   0.7,  '1.52 AU from the Sun', NULL, 'Planets/Mars.png', 'Mars is a cold desert world with the largest volcano in the Solar System, Olympus Mons.'),
(250006,     8, 3, 'Jupiter', '木星',   'Jupiter',             'Planet',                '惑星',   NULL, NULL,  -2.2,  '5.20 AU from the Sun', NULL, 'Planets/Jupiter.png', 'Jupiter is the largest planet. Binoculars show its four large moons.'),
(250007,     8, 3, 'Saturn',  '土星',   'Saturn',              'Planet',                '惑星',   NULL, NULL,   0.7,  '9.54 AU from the Sun', NULL, 'Planets/Saturn.png', 'Saturn is famous for its bright rings of ice and rock.'),
(250008,     8, 3, 'Uranus',  '天王星', 'Uranus',              'Planet',                '惑星',   NULL, NULL,   5.7,  '19.2 AU from the Sun', NULL, 'Planets/Uranus.png', 'Uranus rotates on its side. It was the first planet found with a telescope, in 1781.'),
(250009,     8, 3, 'Neptune', '海王星', 'Neptune',             'Planet',                '惑星',   NULL, NULL,   7.8,  '30.1 AU from the Sun', NULL, 'Planets/Neptune.png', 'Neptune is the farthest planet from the Sun. It was found in 1846 from its pull on Uranus.'),
(250010,    16, 3, 'Pluto',   '冥王星', 'Pluto;134340',        'Dwarf planet',          '準惑星', NULL, NULL,  14.4,  '39.5 AU from the Sun', NULL, 'Planets/Pluto.png', 'Pluto is a dwarf planet in the Kuiper belt, visited by the New Horizons probe in 2015.'),
-- Stars
(100001,  1024, 3, 'Sirius',          NULL, 'Alpha Canis Majoris;Dog Star', 'Star in Canis Major', NULL,  6.7525, -16.7161, -1.46, '8.6 light years',  'Canis Major', 'Stars/Sirius.png', 'Sirius is the brightest star of the night sky, a white star with a faint white dwarf companion.'),
(100002,  1024, 3, 'Canopus',         NULL, 'Alpha Carinae',               'Star in Carina',      NULL,  6.3992, -52.6957, -0.74, '310 light years',  'Carina',      'Stars/Canopus.png', 'Canopus is the second brightest star of the night sky, a giant far more luminous than the Sun.'),
(100003,  1024, 3, 'Arcturus',        NULL, 'Alpha Bootis',                'Star in Bootes',      NULL, 14.2610,  19.1824, -0.05, '36.7 light years', 'Bootes',      'Stars/Arcturus.png', 'Arcturus is an orange giant, the brightest star of the northern celestial hemisphere.'),
(100004,  1024, 3, 'Rigil Kentaurus', NULL, 'Alpha Centauri;Toliman',      'Star in Centaurus',   NULL, 14.6601, -60.8340, -0.27, '4.37 light years', 'Centaurus',   'Stars/RigilKentaurus.png', 'Alpha Centauri is the nearest star system to the Sun.'),
(100005,  1024, 3, 'Vega',            NULL, 'Alpha Lyrae',                 'Star in Lyra',        NULL, 18.6156,  38.7837,  0.03, '25 light years',   'Lyra',        'Stars/Vega.png', 'Vega is a bright white star and one corner of the Summer Triangle.'),
(100006,  1024, 3, 'Capella',         NULL, 'Alpha Aurigae',               'Star in Auriga',      NULL,  5.2782,  45.9980,  0.08, '42.9 light years', 'Auriga',      'Stars/Capella.png', 'Capella is a system of two yellow giant stars orbiting each other.'),
(100007,  1024, 3, 'Rigel',           NULL, 'Beta Orionis',                'Star in Orion',       NULL,  5.2423,  -8.2017,  0.13, '860 light years',  'Orion',       'Stars/Rigel.png', 'Rigel is a blue supergiant that marks the left foot of Orion.'),
(100008,  1024, 3, 'Procyon',         NULL, 'Alpha Canis Minoris',         'Star in Canis Minor', NULL,  7.6550,   5.2250,  0.34, '11.5 light years', 'Canis Minor', 'Stars/Procyon.png', 'Procyon is one of the nearest bright stars and a corner of the Winter Triangle.'),
(100010,  1024, 3, 'Betelgeuse',      NULL, 'Alpha Orionis',               'Star in Orion',       NULL,  5.9195,   7.4071,  0.42, '550 light years',  'Orion',       'Stars/Betelgeuse.png', 'Betelgeuse is a red supergiant whose brightness varies. It marks the shoulder of Orion.'),
(100012,  1024, 3, 'Altair',          NULL, 'Alpha Aquilae',               'Star in Aquila',      NULL, 19.8464,   8.8683,  0.76, '16.7 light years', 'Aquila',      'Stars/Altair.png', 'Altair spins so fast that it is flattened at the poles. It is part of the Summer Triangle.'),
(100014,  1024, 3, 'Aldebaran',       NULL, 'Alpha Tauri',                 'Star in Taurus',      NULL,  4.5987,  16.5093,  0.86, '65 light years',   'Taurus',      'Stars/Aldebaran.png', 'Aldebaran is an orange giant, the eye of the Bull.'),
(100016,  1024, 3, 'Spica',           NULL, 'Alpha Virginis',              'Star in Virgo',       NULL, 13.4199, -11.1613,  0.97, '250 light years',  'Virgo',       'Stars/Spica.png', 'Spica is a close pair of hot blue stars.'),
(100017,  1024, 3, 'Antares',         NULL, 'Alpha Scorpii',               'Star in Scorpius',    NULL, 16.4901, -26.4320,  1.06, '550 light years',  'Scorpius',    'Stars/Antares.png', 'Antares is a red supergiant, the heart of the Scorpion. Its name means rival of Mars.'),
(100018,  1024, 3, 'Pollux',          NULL, 'Beta Geminorum',              'Star in Gemini',      NULL,  7.7553,  28.0262,  1.14, '34 light years',   'Gemini',      'Stars/Pollux.png', 'Pollux is an orange giant with a known planet.'),
(100019,  1024, 3, 'Fomalhaut',       NULL, 'Alpha Piscis Austrini',       'Star in Piscis Austrinus', NULL, 22.9608, -29.6222, 1.16, '25 light years', 'Piscis Austrinus', 'Stars/Fomalhaut.png', 'Fomalhaut is surrounded by a wide ring of dust.'),
(100020,  1024, 3, 'Deneb',           NULL, 'Alpha Cygni',                 'Star in Cygnus',      NULL, 20.6905,  45.2803,  1.25, '2,600 light years','Cygnus',      'Stars/Deneb.png', 'Deneb is one of the most luminous stars known. It marks the tail of the Swan.'),
(100022,  1024, 3, 'Regulus',         NULL, 'Alpha Leonis',                'Star in Leo',         NULL, 10.1395,  11.9672,  1.35, '79 light years',   'Leo',         'Stars/Regulus.png', 'Regulus is the heart of the Lion and lies almost on the ecliptic.'),
(100056,  1024, 3, 'Polaris',         NULL, 'Alpha Ursae Minoris;North Star;Pole Star', 'Star in Ursa Minor', NULL, 2.5303, 89.2641, 1.98, '430 light years', 'Ursa Minor', 'Stars/Polaris.png', 'Polaris lies less than a degree from the north celestial pole and shows the way north.'),
-- Constellations (centre of the figure)
(400001, 65536, 3, 'Orion',        NULL, 'The Hunter',        'Constellation', NULL,  5.5800,   5.9500, NULL, NULL, 'Orion',        'Constellations/Orion.png', 'Orion the Hunter, with the three stars of his belt, is seen from the whole world.'),
(400002, 65536, 3, 'Ursa Major',   NULL, 'Great Bear;Big Dipper;Plough', 'Constellation', NULL, 11.3133, 50.7200, NULL, NULL, 'Ursa Major', 'Constellations/UrsaMajor.png', 'The Great Bear holds the Big Dipper, whose pointer stars lead to Polaris.'),
(400003, 65536, 3, 'Cassiopeia',   NULL, 'Cassiopeia',        'Constellation', NULL,  1.3200,  62.1800, NULL, NULL, 'Cassiopeia',   'Constellations/Cassiopeia.png', 'Cassiopeia is the W-shaped figure opposite the Big Dipper across the pole.'),
(400004, 65536, 3, 'Scorpius',     NULL, 'Scorpion',          'Constellation', NULL, 16.8867, -27.0300, NULL, NULL, 'Scorpius',     'Constellations/Scorpius.png', 'Scorpius is a zodiac constellation whose curved tail lies in the Milky Way.'),
(400005, 65536, 3, 'Cygnus',       NULL, 'Swan;Northern Cross','Constellation', NULL, 20.5900, 44.5500, NULL, NULL, 'Cygnus',       'Constellations/Cygnus.png', 'Cygnus the Swan flies along the Milky Way; its brightest stars form the Northern Cross.'),
(400006, 65536, 3, 'Lyra',         NULL, 'Lyre',              'Constellation', NULL, 18.8500,  36.6900, NULL, NULL, 'Lyra',         'Constellations/Lyra.png', 'Lyra is a small constellation holding Vega and the Ring Nebula.'),
(400007, 65536, 3, 'Crux',         NULL, 'Southern Cross',    'Constellation', NULL, 12.4500, -60.1900, NULL, NULL, 'Crux',         'Constellations/Crux.png', 'Crux is the smallest constellation, the Southern Cross.'),
(400008, 65536, 3, 'Leo',          NULL, 'Lion',              'Constellation', NULL, 10.6667,  13.1400, NULL, NULL, 'Leo',          'Constellations/Leo.png', 'Leo the Lion is a zodiac constellation of the spring sky.'),
(400009, 65536, 3, 'Taurus',       NULL, 'Bull',              'Constellation', NULL,  4.7033,  14.8800, NULL, NULL, 'Taurus',       'Constellations/Taurus.png', 'Taurus the Bull holds the Pleiades and the Hyades.'),
(400010, 65536, 3, 'Canis Major',  NULL, 'Great Dog',         'Constellation', NULL,  6.8300, -22.1400, NULL, NULL, 'Canis Major',  'Constellations/CanisMajor.png', 'Canis Major, the Great Dog, follows Orion and holds Sirius.'),
(400011, 65536, 3, 'Ursa Minor',   NULL, 'Little Bear;Little Dipper', 'Constellation', NULL, 15.0000, 77.7000, NULL, NULL, 'Ursa Minor', 'Constellations/UrsaMinor.png', 'Ursa Minor, the Little Dipper, ends in Polaris.'),
(400012, 65536, 3, 'Sagittarius',  NULL, 'Archer;Teapot',     'Constellation', NULL, 19.1000, -28.4800, NULL, NULL, 'Sagittarius',  'Constellations/Sagittarius.png', 'Sagittarius lies towards the centre of our galaxy; its main stars form a teapot.'),
-- Messier objects
(500001,  8192, 3, 'Crab Nebula (M1)',        NULL, 'M1;NGC 1952',          'Supernova remnant in Taurus', NULL,  5.5755,  22.0144, 8.4, '6,500 light years',  'Taurus',      'Messier/M1.png', 'The Crab Nebula is what is left of a star whose explosion was seen in 1054.'),
(500008,  8192, 3, 'Lagoon Nebula (M8)',      NULL, 'M8;NGC 6523',          'Emission nebula in Sagittarius', NULL, 18.0603, -24.3867, 6.0, '4,100 light years', 'Sagittarius', 'Messier/M8.png', 'The Lagoon Nebula is a cloud of glowing gas where stars are being born.'),
(500013,  2048, 3, 'Hercules Cluster (M13)',  NULL, 'M13;NGC 6205;Great Globular Cluster', 'Globular cluster in Hercules', NULL, 16.6948, 36.4597, 5.8, '22,200 light years', 'Hercules', 'Messier/M13.png', 'M13 is a ball of several hundred thousand old stars.'),
(500027,  8192, 3, 'Dumbbell Nebula (M27)',   NULL, 'M27;NGC 6853',         'Planetary nebula in Vulpecula', NULL, 19.9934, 22.7211, 7.5, '1,360 light years', 'Vulpecula', 'Messier/M27.png', 'The Dumbbell Nebula is gas thrown off by a dying star.'),
(500031, 16384, 3, 'Andromeda Galaxy (M31)',  NULL, 'M31;NGC 224;Andromeda Nebula', 'Spiral galaxy in Andromeda', NULL, 0.7123, 41.2692, 3.4, '2.5 million light years', 'Andromeda', 'Messier/M31.png', 'The Andromeda Galaxy is the nearest large galaxy and the farthest object seen with the naked eye.'),
(500033, 16384, 3, 'Triangulum Galaxy (M33)', NULL, 'M33;NGC 598;Pinwheel', 'Spiral galaxy in Triangulum', NULL, 1.5641, 30.6603, 5.7, '2.7 million light years', 'Triangulum', 'Messier/M33.png', 'The Triangulum Galaxy is the third largest galaxy of the Local Group.'),
(500042,  8192, 3, 'Orion Nebula (M42)',      NULL, 'M42;NGC 1976;Great Orion Nebula', 'Emission nebula in Orion', NULL, 5.5881, -5.3911, 4.0, '1,344 light years', 'Orion', 'Messier/M42.png', 'The Orion Nebula is the nearest large star-forming region, seen as the sword of Orion.'),
(500044,  2048, 3, 'Beehive Cluster (M44)',   NULL, 'M44;Praesepe;NGC 2632', 'Open cluster in Cancer', NULL, 8.6733, 19.6667, 3.7, '577 light years', 'Cancer', 'Messier/M44.png', 'The Beehive is an open cluster seen as a misty patch without a telescope.'),
(500045,  2048, 3, 'Pleiades (M45)',          NULL, 'M45;Seven Sisters;Subaru', 'Open cluster in Taurus', NULL, 3.7900, 24.1167, 1.6, '444 light years', 'Taurus', 'Messier/M45.png', 'The Pleiades are a young cluster of hot blue stars.'),
(500051, 16384, 3, 'Whirlpool Galaxy (M51)',  NULL, 'M51;NGC 5194',         'Spiral galaxy in Canes Venatici', NULL, 13.4980, 47.1953, 8.4, '23 million light years', 'Canes Venatici', 'Messier/M51.png', 'The Whirlpool Galaxy is a face-on spiral pulling on a small companion galaxy.'),
(500057,  8192, 3, 'Ring Nebula (M57)',       NULL, 'M57;NGC 6720',         'Planetary nebula in Lyra', NULL, 18.8931, 33.0292, 8.8, '2,300 light years', 'Lyra', 'Messier/M57.png', 'The Ring Nebula is a shell of gas around a dying star.'),
(500081, 16384, 3, 'Bode''s Galaxy (M81)',    NULL, 'M81;NGC 3031',         'Spiral galaxy in Ursa Major', NULL, 9.9259, 69.0653, 6.9, '12 million light years', 'Ursa Major', 'Messier/M81.png', 'Bode''s Galaxy is a bright spiral galaxy near the Big Dipper.'),
(500087, 16384, 3, 'Virgo A (M87)',           NULL, 'M87;NGC 4486',         'Elliptical galaxy in Virgo', NULL, 12.5137, 12.3911, 8.6, '53 million light years', 'Virgo', 'Messier/M87.png', 'M87 is a giant elliptical galaxy whose central black hole was the first to be imaged.'),
-- Other deep sky
(600001,  2048, 3, 'Double Cluster',          NULL, 'NGC 869;NGC 884;h and chi Persei', 'Open clusters in Perseus', NULL, 2.3333, 57.1333, 3.7, '7,500 light years', 'Perseus', 'Clusters/DoubleCluster.png', 'The Double Cluster is a pair of rich open clusters side by side.'),
(600002,  2048, 3, 'Omega Centauri',          NULL, 'NGC 5139',             'Globular cluster in Centaurus', NULL, 13.4465, -47.4794, 3.9, '17,000 light years', 'Centaurus', 'Clusters/OmegaCentauri.png', 'Omega Centauri is the largest globular cluster of our galaxy.'),
(600003,  8192, 3, 'Carina Nebula',           NULL, 'NGC 3372;Eta Carinae Nebula', 'Emission nebula in Carina', NULL, 10.7524, -59.8678, 1.0, '8,500 light years', 'Carina', 'Nebulae/CarinaNebula.png', 'The Carina Nebula is a huge cloud of gas around the unstable star Eta Carinae.'),
(600004, 16384, 3, 'Large Magellanic Cloud',  NULL, 'LMC',                  'Dwarf galaxy in Dorado', NULL, 5.3929, -69.7561, 0.9, '160,000 light years', 'Dorado', 'Galaxies/LMC.png', 'The Large Magellanic Cloud is a satellite galaxy of the Milky Way.'),
-- Galaxy clusters
(700001, 32768, 3, 'Virgo Cluster',           NULL, 'Abell 1553',           'Galaxy cluster in Virgo', NULL, 12.4500, 12.7167, 8.6, '54 million light years', 'Virgo', 'Galaxies/VirgoCluster.png', 'The Virgo Cluster holds well over a thousand galaxies.'),
(700002, 32768, 3, 'Coma Cluster',            NULL, 'Abell 1656',           'Galaxy cluster in Coma Berenices', NULL, 12.9969, 27.9806, 10.7, '320 million light years', 'Coma Berenices', 'Galaxies/ComaCluster.png', 'The Coma Cluster holds thousands of galaxies held together by dark matter.'),
(700003, 32768, 3, 'Fornax Cluster',          NULL, 'Abell S0373',          'Galaxy cluster in Fornax', NULL, 3.6417, -35.4550, 9.4, '62 million light years', 'Fornax', 'Galaxies/FornaxCluster.png', 'The Fornax Cluster is the second richest galaxy cluster within 100 million light years.'),
-- Earth satellites (positions from tle.txt)
(25544, 131072, 2147483649, 'International Space Station', NULL, 'ISS;Zarya', 'Crewed space station', NULL, NULL, NULL, -1.8, 'about 430 km up', NULL, 'Satellites/ISS.png', 'The International Space Station has been crewed since 2000 and circles the Earth every 92 minutes.'),
(20580, 131072, 2147483649, 'Hubble Space Telescope',      NULL, 'HST;Hubble', 'Space telescope',      NULL, NULL, NULL,  1.8, 'about 480 km up', NULL, 'Satellites/HST.png', 'The Hubble Space Telescope was launched in 1990 and has been serviced by five Shuttle crews.'),
(48274, 131072, 2147483649, 'Tiangong (Tianhe)',           NULL, 'CSS;Tianhe;Chinese Space Station', 'Crewed space station', NULL, NULL, NULL, -0.5, 'about 390 km up', NULL, 'Satellites/Tiangong.png', 'Tiangong is the Chinese space station; Tianhe is its core module.'),
(27386, 131072, 2147483649, 'Envisat',                     NULL, 'Envisat', 'Earth observation satellite', NULL, NULL, NULL, 3.5, 'about 765 km up', NULL, 'Satellites/Envisat.png', 'Envisat was a large European Earth observation satellite; it stopped working in 2012 and still orbits.');

-- Approximate Keplerian elements (J2000, rates per Julian century); 250000 = Earth-Moon barycentre.
INSERT INTO Orbit_Elements VALUES
(250002,  0.38709927, 0.20563593,  7.00497902, 252.25032350,  77.45779628,  48.33076593,  0.00000037,  0.00001906, -0.00594749, 149472.67411175,  0.16047689, -0.12534081),
(250003,  0.72333566, 0.00677672,  3.39467605, 181.97909950, 131.60246718,  76.67984255,  0.00000390, -0.00004107, -0.00078890,  58517.81538729,  0.00268329, -0.27769418),
(250000,  1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193,   0.0,         0.00000562, -0.00004392, -0.01294668,  35999.37244981,  0.32327364,  0.0),
(250005,  1.52371034, 0.09339410,  1.84969142,  -4.55343205, -23.94362959,  49.55953891,  0.00001847,  0.00007882, -0.00813131,  19140.30268499,  0.44441088, -0.29257343),
(250006,  5.20288700, 0.04838624,  1.30439695,  34.39644051,  14.72847983, 100.47390909, -0.00011607, -0.00013253, -0.00183714,   3034.74612775,  0.21252668,  0.20469106),
(250007,  9.53667594, 0.05386179,  2.48599187,  49.95424423,  92.59887831, 113.66242448, -0.00125060, -0.00050991,  0.00193609,   1222.49362201, -0.41897216, -0.28867794),
(250008, 19.18916464, 0.04725744,  0.77263783, 313.23810451, 170.95427630,  74.01692503, -0.00196176, -0.00004397, -0.00242939,    428.48202785,  0.40805281,  0.04240589),
(250009, 30.06992276, 0.00859048,  1.77004347, -55.12002969,  44.96476227, 131.78422574,  0.00026291,  0.00005105,  0.00035372,    218.45945325, -0.32241464, -0.00508664),
(250010, 39.48211675, 0.24882730, 17.14001206, 238.92903833, 224.06891629, 110.30393684, -0.00031596,  0.00005170,  0.00004818,    145.20780515, -0.04062942, -0.01183482);

-- Quavanix texts: short facts shown in the tray, cycled next/previous per body (Body_ID 0: nothing selected).
INSERT INTO Quavanix VALUES
(0, 1, 'Point the device at the sky and tap a body to learn about it.'),
(0, 2, 'Search finds stars, planets, deep sky objects and satellites by name.'),
(250001, 1, 'Light from the Sun takes about eight minutes to reach the Earth.'),
(250001, 2, 'The Sun holds more than 99 percent of the mass of the Solar System.'),
(250004, 1, 'The Moon moves away from the Earth by about 3.8 cm each year.'),
(250004, 2, 'A lunar month, from new Moon to new Moon, lasts about 29.5 days.'),
(250005, 1, 'A day on Mars lasts 24 hours and 37 minutes.'),
(250006, 1, 'Jupiter''s Great Red Spot is a storm larger than the Earth.'),
(250007, 1, 'Saturn is less dense than water.'),
(100001, 1, 'Sirius is also called the Dog Star.'),
(100056, 1, 'Polaris is not the brightest star; it is about the fiftieth.'),
(400001, 1, 'The three stars of Orion''s belt point down to Sirius.'),
(500042, 1, 'Binoculars show the Orion Nebula as a glowing cloud below the belt.'),
(500031, 1, 'The Andromeda Galaxy and the Milky Way will merge in a few billion years.'),
(25544, 1, 'The International Space Station travels at about 28,000 km per hour.'),
(25544, 2, 'Crews on the station see about sixteen sunrises a day.'),
(20580, 1, 'Hubble orbits above the atmosphere, so its images are not blurred by air.');

INSERT INTO Group_Solar_System VALUES (250001),(250002),(250003),(250004),(250005),(250006),(250007),(250008),(250009),(250010);
INSERT INTO Group_Stars VALUES (100001),(100002),(100003),(100004),(100005),(100006),(100007),(100008),(100010),(100012),(100014),(100016),(100017),(100018),(100019),(100020),(100022),(100056);
INSERT INTO Group_Constellation_Western_88 VALUES (400001),(400002),(400003),(400004),(400005),(400006),(400007),(400008),(400009),(400010),(400011),(400012);
INSERT INTO Group_Satellite_Earth_Brightest VALUES (25544),(20580),(48274),(27386);
INSERT INTO Group_Messier_SV_Pro VALUES (500001),(500008),(500013),(500027),(500031),(500033),(500042),(500044),(500045),(500051),(500057),(500081),(500087);
INSERT INTO Group_Star_Clusters_SV_Pro VALUES (500013),(500044),(500045),(600001),(600002);
INSERT INTO Group_Nebulae_SV_Pro VALUES (500001),(500008),(500027),(500042),(500057),(600003);
INSERT INTO Group_Galaxies_SV_Pro VALUES (500031),(500033),(500051),(500081),(500087),(600004);
INSERT INTO Group_Galactic_Clusters_SV_Pro VALUES (700001),(700002),(700003);
