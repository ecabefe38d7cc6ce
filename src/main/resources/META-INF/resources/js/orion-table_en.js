window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.i18n['table.filter'] = 'Filter';
