{
 "objectsIds": [
  "text0"
 ],
 "objectsBundle": {
  "text0": {
   "textValue": "Anna",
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
   "textsIntervals": {}
  }
 },
 "objectsSelectedReference": "0"
}
