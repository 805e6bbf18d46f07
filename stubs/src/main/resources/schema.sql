-- Stand-in for the host platform: the platform tables (and only the columns) the project's SQL reads.
CREATE TABLE IF NOT EXISTS t_meta_formdesign (
    fid VARCHAR(64) NOT NULL,
    fnumber VARCHAR(255),
    fmodeltype VARCHAR(64),
    ftype VARCHAR(8),
    fisv VARCHAR(64),
    fparentid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS t_meta_formdesign_l (
    fid VARCHAR(64) NOT NULL,
    flocaleid VARCHAR(16),
    fname VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_meta_tablediction (
    ftablename VARCHAR(255) NOT NULL,
    fdata CLOB
);
CREATE TABLE IF NOT EXISTS t_SEC_User (
    fid BIGINT NOT NULL,
    ftruename VARCHAR(255)
);
