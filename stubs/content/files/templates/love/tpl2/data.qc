{
 "objectsIds": [
  "text0"
 ],
 "objectsBundle": {
  "text0": {
   "textValue": "Faith",
   "textSize": "64.0",
   "textColor": -16777216,
   "textAlign": 1,
   "textMax": 900,
   "textX": 120,
   "textY": 300,
   "textRotation": "0.0",
   "textOldContainerWidth": 1080,
   "textOldContainerHeight": 1080,
   "objectHidden": false,
   "objectLocked": false,
   "textsIntervals": {},
   "textTexture": {
    "imgSrcAssetFolder": false,
    "imgSrcSourceType": "local_file",
    "imgSrcPath": "/tpl2/res/texture.png"
   },
   "textTextureCrop": [
    "0.0",
    "0.0",
    "16.0",
    "16.0"
   ]
  }
 },
 "objectsSelectedReference": "0"
}
