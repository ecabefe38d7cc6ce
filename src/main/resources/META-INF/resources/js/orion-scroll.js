/*
 * orion-scroll : RememberScrollRenderer ecrit les champs caches orionScrollLeft et orionScrollTop ; ils
 * suivent le defilement de la fenetre (pour toute soumission, meme par form.submit()) et la page
 * revient a la position recue.
 */
var orion = window.orion = window.orion || {};

(function ($) {
    var scroll = orion.scroll = orion.scroll || {};

    scroll.save = function () {
        var left = $(window).scrollLeft(), top = $(window).scrollTop();
        $('input[name="orionScrollLeft"]').val(left);
        $('input[name="orionScrollTop"]').val(top);
    };

    scroll.restore = function () {
        var left = parseInt($('input[name="orionScrollLeft"]').first().val(), 10);
        var top = parseInt($('input[name="orionScrollTop"]').first().val(), 10);
        if (!isNaN(left) || !isNaN(top)) { window.scrollTo(isNaN(left) ? 0 : left, isNaN(top) ? 0 : top); }
    };

    $(function () {
        scroll.restore();
        scroll.save();
        $(window).on('scroll', scroll.save);
        $(document).on('submit', 'form', scroll.save);
    });
})(jQuery);
