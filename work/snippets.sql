Schema of the program's database (PostgreSQL), read by dbPackage.SQLSnippets.
A section starts with "#T name" (table), "#F name" (function), "#Q name" (query) or "#E name"
(execution) and ends with a line "#". Keep this file ASCII (it is read as CP1251).

#F sync_sequence
CREATE OR REPLACE FUNCTION sync_sequence(tbl text, fld text) RETURNS bigint AS $$
DECLARE res bigint;
BEGIN
    EXECUTE format('SELECT setval(pg_get_serial_sequence(%L, %L), COALESCE(max(%I), 0) + 1, false) FROM %I',
                   tbl, fld, fld, tbl) INTO res;
    RETURN res;
END; $$ LANGUAGE plpgsql;
#
#F addlemma
CREATE OR REPLACE FUNCTION addlemma(lname text) RETURNS integer AS $$
DECLARE res integer;
BEGIN
    SELECT key INTO res FROM basics WHERE name = lname ORDER BY key LIMIT 1;
    IF res IS NULL THEN
        INSERT INTO basics(name) VALUES (lname) RETURNING key INTO res;
    END IF;
    RETURN res;
END; $$ LANGUAGE plpgsql;
#
#T affix
DROP TABLE IF EXISTS affix;
CREATE TABLE affix (flag text, prev text, not_prev text, old_piece text, cut_piece text, add_piece text);
#
#T basics
DROP TABLE IF EXISTS basics;
CREATE TABLE basics (key serial PRIMARY KEY, name text);
#
#T wordforms
DROP TABLE IF EXISTS wordforms;
CREATE TABLE wordforms (key serial PRIMARY KEY, base integer, name text);
#
#T areas
DROP TABLE IF EXISTS areas;
CREATE TABLE areas (key serial PRIMARY KEY, name text);
#
#T methods
DROP TABLE IF EXISTS methods;
CREATE TABLE methods (key serial PRIMARY KEY, name text);
#
#T figures
DROP TABLE IF EXISTS figures;
CREATE TABLE figures (key serial PRIMARY KEY, sign text, sense text, key_meth integer, receipt boolean,
    areas integer[], sign_units text, sign_lunits text, sense_units text, sense_lunits text);
#
#T nodes
DROP TABLE IF EXISTS nodes;
CREATE TABLE nodes (key serial PRIMARY KEY, name text);
#
#T net
DROP TABLE IF EXISTS net;
CREATE TABLE net (key serial PRIMARY KEY, stim integer, reak integer, freq integer, norm_freq double precision);
#
#T lem_lemms
DROP TABLE IF EXISTS lem_lemms;
CREATE TABLE lem_lemms (key serial PRIMARY KEY, name text, label text NULL);
#
#T lem_wf
DROP TABLE IF EXISTS lem_wf;
CREATE TABLE lem_wf (key serial PRIMARY KEY, lemma integer, name text, type text DEFAULT '',
    processed boolean NOT NULL DEFAULT false);
#
#T lem_nodes
DROP TABLE IF EXISTS lem_nodes;
CREATE TABLE lem_nodes (key serial PRIMARY KEY, wf integer NULL, name text, alternatives integer DEFAULT 0,
    processed boolean DEFAULT false);
#
#T lem_net
DROP TABLE IF EXISTS lem_net;
CREATE TABLE lem_net (key serial PRIMARY KEY, stim integer, reak integer, freq integer DEFAULT 0,
    norm_freq double precision);
#
#T norm_lemms
DROP TABLE IF EXISTS norm_lemms;
CREATE TABLE norm_lemms (key serial PRIMARY KEY, name text, label text);
#
#T norm_wf
DROP TABLE IF EXISTS norm_wf;
CREATE TABLE norm_wf (key serial PRIMARY KEY, lemma integer, name text);
#
#T norm_conns
DROP TABLE IF EXISTS norm_conns;
CREATE TABLE norm_conns (key serial PRIMARY KEY, stim integer, reak integer, freq integer, prob double precision);
#
#T norm_lconns
DROP TABLE IF EXISTS norm_lconns;
CREATE TABLE norm_lconns (key serial PRIMARY KEY, stim integer, reak integer, freq integer,
    norm_freq double precision);
#
#T stop_words
DROP TABLE IF EXISTS stop_words;
CREATE TABLE stop_words (key serial PRIMARY KEY, name text, sym integer NULL, lsym integer NULL);
#
#T ir_stats
DROP TABLE IF EXISTS ir_stats;
CREATE TABLE ir_stats (formatted text, dom text, created bigint NULL, requested bigint NULL,
    crawled bigint NULL, docs_count integer, comment text);
#
#T pcsg_sym
DROP TABLE IF EXISTS pcsg_sym;
CREATE TABLE pcsg_sym (key serial PRIMARY KEY, name text, terminal boolean, wf integer);
#
#T pcsg_rules
DROP TABLE IF EXISTS pcsg_rules;
CREATE TABLE pcsg_rules (key serial PRIMARY KEY, left_syms integer[], right_syms integer[], prob double precision);
#
#T pcsg_lsym
DROP TABLE IF EXISTS pcsg_lsym;
CREATE TABLE pcsg_lsym (key serial PRIMARY KEY, name text, terminal boolean, lemma integer);
#
#T pcsg_lrules
DROP TABLE IF EXISTS pcsg_lrules;
CREATE TABLE pcsg_lrules (key serial PRIMARY KEY, left_syms integer[], right_syms integer[], prob double precision);
#
#T pcsg_rec
DROP TABLE IF EXISTS pcsg_rec;
CREATE TABLE pcsg_rec (key serial PRIMARY KEY, left_units text, right_units text, prob double precision);
#
#T pcsg_lrec
DROP TABLE IF EXISTS pcsg_lrec;
CREATE TABLE pcsg_lrec (key serial PRIMARY KEY, left_units text, right_units text, prob double precision);
#
#T pcsg_synset
DROP TABLE IF EXISTS pcsg_synset;
CREATE TABLE pcsg_synset (key serial PRIMARY KEY, name text, lsyms integer[]);
#
