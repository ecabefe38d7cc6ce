/*
 * orion-help : l'aide (HelpRenderer) ; les bulles sont posees par orion.form.popOverHelp (orion-popover.js).
 * Ici : le lien d'aide ne suit pas son href "#" meme sans Bootstrap.
 */
var orion = window.orion = window.orion || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    orion.help = orion.help || {};
    orion.help.init = function (ctx) {
        if (orion.form && orion.form.popOverHelp) { orion.form.popOverHelp(ctx); }
    };
    $(document).on('click', 'a[role="help-tooltip"][href="#"]', function (e) { e.preventDefault(); });
    orion.onInit(orion.help.init);
})(jQuery);
