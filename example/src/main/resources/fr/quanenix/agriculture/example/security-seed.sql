-- Utilisateurs, roles et permissions de l'exemple, charges apres la creation des tables de la securite
-- (security.cfg.xml, hibernate.hbm2ddl.import_files ; une instruction par ligne).
-- Application "exemple" ; roles :
--   gestionnaire : tout (permission * sur *), dont l'affichage des composants proteges ;
--   stagiaire    : execute toutes les actions (dont savePerson), mais ne peut creer ni modifier d'exploitant ;
--   lecteur      : navigation et changement de role seulement (pas savePerson) ;
--   visiteur     : celui des visiteurs non connectes (guestRoleName) : actions et persistance.
-- Composants proteges (permission "rendered", que seul gestionnaire a) : le bouton deletePerson, l'adresse personEmail.
-- Utilisateurs (mot de passe en clair, lu par le module de connexion de stubs/jaas) :
--   alice / secret : gestionnaire, lecteur, stagiaire ; lecteur par defaut ;  bob / bob123 : stagiaire.
insert into orion_application (id, name) values (nextval('orion_application_id_seq'), 'exemple')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), '*', '*')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), '*', 'execute')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), '*', 'create')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), '*', 'update')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), '*', 'delete')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'deletePerson', 'rendered')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'personEmail', 'rendered')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'fr.quanenix.agriculture.orion.action.navigation.LinkAction', 'execute')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'fr.quanenix.agriculture.orion.action.navigation.CancelAction', 'execute')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'fr.quanenix.agriculture.orion.action.navigation.BackAction', 'execute')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'fr.quanenix.agriculture.orion.action.navigation.GoBackHomeAction', 'execute')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'fr.quanenix.agriculture.orion.security.authorization.GoChangeRoleAction', 'execute')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'fr.quanenix.agriculture.orion.security.authorization.ChangeRoleAction', 'execute')
insert into orion_permission (id, resource, name) values (nextval('orion_permission_id_seq'), 'fr.quanenix.agriculture.orion.security.authorization.SetDefaultRoleAction', 'execute')
-- groupes : navigation, roles
insert into orion_group (id, name) values (nextval('orion_group_id_seq'), 'navigation')
insert into orion_group (id, name) values (nextval('orion_group_id_seq'), 'roles')
insert into orion_group_permission (group_id, permission_id) select g.id, p.id from orion_group g, orion_permission p where g.name = 'navigation' and p.name = 'execute' and p.resource like 'fr.quanenix.agriculture.orion.action.navigation.%'
insert into orion_group_permission (group_id, permission_id) select g.id, p.id from orion_group g, orion_permission p where g.name = 'roles' and p.name = 'execute' and p.resource like 'fr.quanenix.agriculture.orion.security.authorization.%'
-- roles
insert into orion_role (id, name, application_id) select nextval('orion_role_id_seq'), r.name, a.id from orion_application a, (values ('gestionnaire'), ('lecteur'), ('stagiaire'), ('visiteur')) as r(name) where a.name = 'exemple'
insert into orion_role_group (role_id, group_id) select r.id, g.id from orion_role r, orion_group g where r.name in ('gestionnaire', 'lecteur', 'stagiaire')
insert into orion_role_permission (role_id, permission_id) select r.id, p.id from orion_role r, orion_permission p where r.name = 'gestionnaire' and p.resource = '*' and p.name = '*'
insert into orion_role_permission (role_id, permission_id) select r.id, p.id from orion_role r, orion_permission p where r.name = 'stagiaire' and p.resource = '*' and p.name = 'execute'
insert into orion_role_permission (role_id, permission_id) select r.id, p.id from orion_role r, orion_permission p where r.name = 'visiteur' and p.resource = '*' and p.name in ('execute', 'create', 'update', 'delete')
-- utilisateurs et leurs roles
insert into orion_credentials (id, login, password, default_role_id) select nextval('orion_credentials_id_seq'), 'alice', 'secret', r.id from orion_role r where r.name = 'lecteur'
insert into orion_credentials (id, login, password, default_role_id) select nextval('orion_credentials_id_seq'), 'bob', 'bob123', r.id from orion_role r where r.name = 'stagiaire'
insert into orion_role_for_principal (id, credentials_id, role_id) select nextval('orion_role_for_principal_id_seq'), c.id, r.id from orion_credentials c, orion_role r where c.login = 'alice' and r.name in ('gestionnaire', 'lecteur', 'stagiaire')
insert into orion_role_for_principal (id, credentials_id, role_id) select nextval('orion_role_for_principal_id_seq'), c.id, r.id from orion_credentials c, orion_role r where c.login = 'bob' and r.name = 'stagiaire'
