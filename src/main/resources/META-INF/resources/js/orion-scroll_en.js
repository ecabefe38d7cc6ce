/* orion-scroll n'a aucun texte. */
window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
