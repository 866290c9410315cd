(function () {
    if (window.JsBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    window.JsBridge = {
        // Calls the app's function funcTag with args (an object or null); callback gets its answer.
        call: function (funcTag, args, callback) {
            var id = nextId++;
            if (callback) {
                callbacks[id] = callback;
            }
            return prompt(JSON.stringify({method: "call", args: [funcTag, args || null, id]}));
        },
        // Run by the app with the id of a call and its result.
        onCallback: function (id, result) {
            var callback = callbacks[id];
            if (callback) {
                delete callbacks[id];
                callback(result);
            }
        }
    };
})();
