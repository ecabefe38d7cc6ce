/*
 * orion-core : espace de noms "orion", textes (orion.i18n, remplis par les fichiers orion-*_<lang>.js)
 * et initialisation des comportements (au chargement et apres chaque mise a jour ajax).
 * Chaque fichier orion-*.js enregistre sa fonction d'initialisation par orion.onInit(fn) : fn(contexte)
 * doit pouvoir etre rappelee sans effet double (elle marque les elements deja traites).
 */
var orion = window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    orion.core = orion.core || {};

    /** Le texte de la cle (orion.i18n), ou le texte par defaut. */
    orion.core.text = function (key, fallback) {
        var t = orion.i18n[key];
        return (t === undefined || t === null) ? (fallback === undefined ? key : fallback) : t;
    };

    /** L'element d'identifiant client id (les ':' des identifiants JSF n'ont pas a etre echappes). */
    orion.core.byId = function (id) {
        return $(document.getElementById(id));
    };

    /** Relance toutes les initialisations sur ctx (document par defaut). */
    orion.core.initAll = function (ctx) {
        for (var i = 0; i < orion.inits.length; i++) {
            try { orion.inits[i](ctx || document); } catch (e) { if (window.console) { console.error(e); } }
        }
    };

    /** Affiche un bandeau d'alerte Bootstrap en haut de la page. */
    orion.core.alert = function (text, type) {
        var $a = $('<div class="alert o-page-alert"><button type="button" class="close" data-dismiss="alert">&times;</button></div>');
        $a.addClass('alert-' + (type || 'error')).append($('<span/>').text(text));
        $a.find('.close').on('click', function () { $a.remove(); });
        $('body').prepend($a);
        return $a;
    };
})(jQuery);
